/*
 * Shows one file message's details and lets the user open, download, stop, resume or forward it.
 * initView reads chatId and msgFp from the intent and looks up the message. It then binds the
 * name, size and type, reconciles any Aria download record keyed by the message fp, and registers
 * for Aria callbacks. Two fields carry the shared state: localFileExists chooses opening over
 * downloading, and downloadId chooses between creating a task and stopping or resuming the tracked
 * one. Callbacks are filtered to this message, then update the progress and button; a finished
 * file's path is stored on the message and in ChatDataManager, after decryption on an IO thread if
 * the file is detected as encrypted.
 */
package com.garmelio.im.chat.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.common.AbsEntity;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.inf.IEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.arialyy.aria.orm.DbEntity;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.garmelio.base.activity.BaseActivity;
import com.garmelio.im.chat.R;
import com.garmelio.im.chat.databinding.ActivityFileDetailBinding;
import com.garmelio.im.chat.pop.FileDetailActionPop;
import com.garmelio.imsdk.cache.file.FileUtil;
import com.garmelio.imsdk.netty.model.MsgBean;
import com.luck.picture.lib.thread.PictureThreadUtils;
import com.luck.picture.lib.utils.UiModeUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import unnamed.AppLogger;
import unnamed.ChatDataManager;
import unnamed.EncryptedFileDetector;
import unnamed.FileCryptoUtils;
import unnamed.FileTypeUtil;
import unnamed.MsgFileUtils;
import unnamed.PermissionHelper;
import unnamed.Popups;
import unnamed.SpaceUtil;
import unnamed.ToastUtil;

/**
 * 文件详情页：展示文件信息，支持下载、打开和转发。
 */
public class FileDetailActivity extends BaseActivity<ActivityFileDetailBinding> {

    public MsgBean msg;
    public String chatId;
    public String msgFp;
    public boolean isGroup;
    /**
     * -1 means this page tracks no Aria task. It is set by requestDownload or
     * restoreDownloadState, and reset to -1 on failure or completion.
     */
    public long downloadId = -1L;
    /**
     * Becomes true when the message's local path names an existing file, or when a completed
     * download's file is found. refreshButtonState and onActionClick branch on it.
     */
    public boolean localFileExists;
    public Pair<String /*fname*/, Long /*fsize*/> fileInfo;
    public TextView headerTitleView;

    @Override
    public void initView() {
        chatId = getIntent().getStringExtra("chatId");
        msgFp = getIntent().getStringExtra("msgFp");
        isGroup = getIntent().getBooleanExtra("isGroup",false);
        headerTitleView = mBinding.getRoot().findViewById(R.id.header_title_tv);
        // Both extras are needed to find the message. The return is required because finish() does
        // not stop the rest of initView from running.
        if(TextUtils.isEmpty(chatId) || TextUtils.isEmpty(msgFp)){
            ToastUtil.showToast(R.string.chat_file_detail_error_no_such_msg);
            finish();
            return;
        }
        msg = ChatDataManager.getInstance().findMessage(chatId, msgFp);
        if(msg == null){
            ToastUtil.showToast(R.string.chat_file_detail_error_no_such_msg);
            finish();
            return;
        }

        // Registration comes after the early returns, so a page that closes for lack of a message
        // never registers for download callbacks.
        bindFileInfo();

        Aria.download(this).register();
    }

    public final void bindFileInfo() {
        fileInfo = MsgFileUtils.getFileInfo(msg);
        // For "report.pdf" this gives name "report" and extension "pdf";
        // FileUtils.getFileExtension returns an empty extension for a name without a dot.
        String fileName = FileUtils.getFileNameNoExtension(fileInfo.first);
        String fileExt = FileUtils.getFileExtension(fileInfo.first);
        headerTitleView.setText(fileInfo.first);
        // The full name is set at once, and the posted runnable replaces it later on the UI thread
        // with the split name/extension form.
        headerTitleView.post(()->setHeaderFileName(fileName,fileExt));
        mBinding.tvFileName.setText(fileInfo.first);
        mBinding.tvFileName.post(()->setFileNameView(fileName,fileExt));
        // byte2FitMemorySize with precision 2 formats the byte count, e.g. 1536 bytes gives
        // "1.50KB".
        mBinding.tvFileSize.setText(StringUtils.getString(R.string.chat_file_detail_tv_file_size,ConvertUtils.byte2FitMemorySize(fileInfo.second,2)));
        mBinding.tvFileExtension.setText(FileTypeUtil.getFileTypeName(fileInfo.first));
        mBinding.ivThumbFile.setBackgroundResource(FileTypeUtil.getFileIconRes(fileInfo.first));

        localFileExists = !TextUtils.isEmpty(msg.getLocalFilePath()) && FileUtils.isFileExists(msg.getLocalFilePath());
        //文件已下载且本地文件存在，则取消残留的下载任务。
        DownloadEntity entity = DbEntity.findFirst(DownloadEntity.class, "str=?", msg.getFp());
        if(localFileExists){
            if(entity != null){
                // The file is already present, so any leftover task for it is cancelled.
                Aria.download(this).load(entity.getId()).cancel();
            }
        }else{
            if (entity != null) {
                restoreDownloadState(entity);
                // restoreDownloadState calls refreshButtonState itself, so returning here avoids a
                // second refresh.
                return;
            }
        }
        refreshButtonState();
    }

    @Override
    public void onEvent() {
        click(mBinding.getRoot().findViewById(R.id.header_left_back_iv),this::onBackClick);
        click(mBinding.getRoot().findViewById(R.id.header_right_icon_iv),this::onMoreClick);
        click(mBinding.btDownload,this::onDownloadClick);
    }

    ///////////////////////////////////////////////////////
    /// ui
    private void setHeaderFileName(String fileName, String fileExt) {
        // The dot is added only when there is an extension, so "archive" with no extension passes
        // an empty suffix.
        MsgFileUtils.setSplitText(headerTitleView, fileName, fileExt.isEmpty() ? "" : "." + fileExt, 2);
    }

    private void setFileNameView(String fileName, String fileExt) {
        MsgFileUtils.setSplitText(mBinding.tvFileName, fileName, fileExt.isEmpty() ? "" : "." + fileExt, 2);
    }

    private void onBackClick(View v) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    private void onMoreClick(View v) {
        showMorePopup();
    }

    private void onDownloadClick(View v){
        onActionClick();
    }

    /**
     * Used by the download button. The popup's onOpen repeats the same choice between opening and
     * downloading.
     */
    public final void onActionClick() {
        if (localFileExists) {
            openLocalFile();
        } else {
            requestDownload();
        }
    }

    public final void openLocalFile() {
        File file = FileUtil.getFile(msg.getLocalFilePath());
        Intent intent = new Intent();
        //设置跳转属性
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The read/write grant lets the receiving app use the content URI produced below.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setAction(Intent.ACTION_VIEW);

        // getUriForFile needs this authority to match a FileProvider declared for the app, and it
        // throws IllegalArgumentException for files outside that provider's configured paths.
        String authority = Utils.getApp().getPackageName() + ".fileprovider";
        //设置数据
        intent.setData(FileProvider.getUriForFile(getApplicationContext(), authority, file));

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only a missing handler app is caught, and it shows a toast.
            ToastUtil.showToast(StringUtils.getString(R.string.chat_file_detail_error_no_support_app));
        }
    }

    public final void showMorePopup() {
        FileDetailActionPop pop =  new FileDetailActionPop(this).setActionListener(
                new FileDetailActionPop.ActionListener() {
                    @Override
                    public void onOpen() {
                        if (localFileExists) {
                            openLocalFile();
                        } else {
                            requestDownload();
                        }
                    }
                    @Override
                    public void onForward() {
                        forward();
                    }
                });
        // The shadow is used only in light mode, the theme follows the system dark mode, and
        // touching outside does not dismiss the popup.
        new Popups.Builder(this)
                .shadowBackground(!UiModeUtil.isDarkMode(this))
                .dismissOnTouchOutside(false)
                .darkTheme(UiModeUtil.isDarkMode(this))
                .asCustom(pop)
                .show();
    }

    public final void forward(){
        Intent intent = new Intent(this,ContactsSelectActivity.class);
        intent.putExtra("chatId",chatId);
        intent.putExtra("msgFp",msg.getFp());
        // The receiving screen gets the chat, the message fp and the group flag to select a
        // forward target.
        intent.putExtra("isGroupMsg",isGroup);
        startActivity(intent);
    }


    /**
     * There are four states. If the file exists: progress hidden, tvNotSupport shown, label
     * "open". If no task: both hidden, label "download". If a task is active: progress shown, and
     * the label stays as updateProgress last set it. If a task is inactive: progress shown, label
     * "continue". The button is re-enabled in every case.
     */
    public final void refreshButtonState() {
        if (localFileExists) {
            mBinding.areaTvProgress.setVisibility(View.GONE);
            mBinding.tvNotSupport.setVisibility(View.VISIBLE);
            mBinding.tvDownloadProgress.setText(StringUtils.getString(R.string.chat_file_detail_bt_open));
        } else {
            if (downloadId == -1) {
                mBinding.areaTvProgress.setVisibility(View.GONE);
                mBinding.tvNotSupport.setVisibility(View.GONE);
                mBinding.tvDownloadProgress.setText(StringUtils.getString(R.string.chat_file_detail_bt_download));
            } else {
                if (isDownloadActive()) {
                    mBinding.areaTvProgress.setVisibility(View.VISIBLE);
                    mBinding.tvNotSupport.setVisibility(View.GONE);
                    //stop
                } else {
                    mBinding.areaTvProgress.setVisibility(View.VISIBLE);
                    mBinding.tvNotSupport.setVisibility(View.GONE);
                    mBinding.tvDownloadProgress.setText(StringUtils.getString(R.string.chat_file_detail_bt_continue));
                    //continue
                }
            }
        }
        mBinding.btDownload.setEnabled(true);
    }

    public final boolean isDownloadActive() {
        AbsEntity taskEntity = downloadId != -1 ? Aria.download(this).load(downloadId).getEntity() : null;
        // Wait, running, pre and post-pre count as active. Stop, fail, complete, cancel, or no
        // task found all give false.
        return taskEntity != null && (taskEntity.getState() == IEntity.STATE_WAIT || taskEntity.getState() == IEntity.STATE_RUNNING || taskEntity.getState() == IEntity.STATE_PRE || taskEntity.getState() == IEntity.STATE_POST_PRE);
    }

    ///////////////////////////////////////////////////////
    /// 下载

    /**
     * 文件下载。
     * 检查权限，紧接着下载动作。
     */
    public final void requestDownload() {
        // All download work runs only after PermissionHelper reports the permissions granted.
        PermissionHelper.request(new PermissionHelper.Callback() {
            @Override
            public void onGranted(@NonNull List<String> permissions) {
                if (downloadId == -1) {
                    // 除文件大小外，另需预留20MB空间
                    if (SpaceUtil.hasEnoughSpace(fileInfo.second + 20971520L)) {
                        // The fp becomes the task's extend field, which bindFileInfo and isCurrentTask
                        // use to match the task back to this message. When space is short,
                        // downloadId stays -1.
                        downloadId = Aria.download(this)
                                .load(MsgFileUtils.toFileUrl(msg.getFilePath())).setExtendField(msg.getFp())
                                .setFilePath(ChatDataManager.getInstance().getDownloadPath(chatId, msg))
                                .create();
                    } else {
                        ToastUtil.showToast(R.string.device_storage_too_low);
                    }
                } else {
                    // With a task already tracked, the button toggles it. The resulting Aria
                    // callbacks then refresh the UI.
                    if (isDownloadActive()) {
                        Aria.download(this).load(downloadId).stop();
                    } else {
                        Aria.download(this).load(downloadId).resume();
                    }
                }
            }
        });
    }

    /**
     * 恢复下载状态
     * 根据aria中任务的状态，更新ui上的文件状态。
     * ！本地文件任务【已完成】而【被手动删除】，标记为【已中止】。
     *
     * @param entity aria中的下载任务
     */
    public final void restoreDownloadState(DownloadEntity entity) {
        // Maps a stored Aria record onto page state when no local file was found from the message.
        switch (entity.getState()) {
            case IEntity.STATE_OTHER:
            case IEntity.STATE_FAIL:
            case IEntity.STATE_CANCEL: {
                //界面上为"初始"状态
                Aria.download(this).load(entity.getId()).cancel(true);
                break;
            }
            case IEntity.STATE_COMPLETE: {
                //检查下载的文件是否存在
                String localPath = entity.getFilePath();
                if (!TextUtils.isEmpty(localPath) && FileUtils.isFileExists(localPath)) {
                    localFileExists = true;
                    // Persists the completed file's path, decrypting it first when needed.
                    applyLocalFilePath(entity.getFilePath());
                } else {
                    //本地文件被删，取消任务。
                    Aria.download(this).load(entity.getId()).cancel(true);
                }
                break;
            }
            case IEntity.STATE_STOP:
            case IEntity.STATE_WAIT:
            case IEntity.STATE_RUNNING:
            case IEntity.STATE_PRE:
            case IEntity.STATE_POST_PRE: {
                // Tracking the id lets the button stop or continue this task, and shows the saved
                // progress straight away.
                downloadId = entity.getId();
                updateProgress(entity.getPercent(), entity.getCurrentProgress(), entity.getFileSize());
                break;
            }
            default:
                break;
        }
        refreshButtonState();
    }

    public final boolean isCurrentTask(DownloadTask task) {
        // Callbacks are filtered by extend field so other downloads do not update this page.
        return task != null && task.getDownloadEntity().getStr().equals(msg.getFp());
    }

    public void onDownloadPre(DownloadTask task) {
        if (!isCurrentTask(task)) return;
        refreshButtonState();
        // A task that is just starting shows zero progress.
        updateProgress(0, 0, 0);
    }

    public void onTaskStateChange(DownloadTask task) {
        if (!isCurrentTask(task)) return;
        refreshButtonState();
    }

    public void onDownloadRunning(DownloadTask task) {
        if (!isCurrentTask(task)) return;
        updateProgress(task.getPercent(), task.getCurrentProgress(), task.getFileSize());
    }

    public final void updateProgress(int percent, long currentProgress, long fileSize) {
        mBinding.tvProgressSize.setText(ConvertUtils.byte2FitMemorySize(currentProgress, 2));
        mBinding.tvProgressTotal.setText(ConvertUtils.byte2FitMemorySize(fileSize, 2));
        mBinding.pbDownloadProgress.setProgress(percent);
        // The percent label is written only while the task is active, so a stopped task keeps the
        // "continue" label from refreshButtonState.
        if (isDownloadActive()) {
            mBinding.tvDownloadProgress.setText(StringUtils.getString(R.string.chat_file_detail_bt_downloading, percent + "%"));
        }
    }

    public void onDownloadFail(DownloadTask task) {
        if (!isCurrentTask(task)) return;
        // Dropping the id means the next click creates a new task instead of resuming the failed
        // one.
        downloadId = -1;
        ToastUtil.showToast(StringUtils.getString(R.string.chat_file_detail_error_download_fail));
        refreshButtonState();
    }

    public void onDownloadComplete(DownloadTask task) {
        if (!isCurrentTask(task)) return;
        localFileExists = true;
        // downloadId is cleared before updateProgress, so isDownloadActive is false, the percent
        // label is skipped, and refreshButtonState then shows "open".
        downloadId = -1;
        applyLocalFilePath(task.getDownloadEntity().getFilePath());
        long fileSize = task.getFileSize();
        updateProgress(100, fileSize, fileSize);
        refreshButtonState();
    }

    /**
     * 更新下载好的文件路径（最新的文件路径）
     * 如果文件需要解密，再解密。
     * @param filePath 下载好的文件路径
     */
    public final void applyLocalFilePath(String filePath) {
        // The raw path is set at once so openLocalFile can use it. If decryption succeeds, the
        // path is later replaced with the returned one.
        msg.setLocalFilePath(filePath);

        if (EncryptedFileDetector.isEncrypted(filePath)) {
            PictureThreadUtils.executeByIo(new PictureThreadUtils.SimpleTask<String>() {
                @Override
                public String doInBackground() throws IOException {
                    // Runs on an IO thread and reads the path from msg, which was set just above.
                    return FileCryptoUtils.decrypt(msg.getLocalFilePath());
                }

                @Override
                public void onFail(Throwable t) {
                    super.onFail(t);
                    // On failure the error is only logged. msg keeps the path set above, and
                    // ChatDataManager is not updated.
                    AppLogger.getInstance().logError("EncryptFile", String.format("文件解密失败，调用类：%s,失败原因：%s", FileDetailActivity.class.getSimpleName(), t.toString()));
                }

                @Override
                public void onSuccess(String result) {
                    msg.setLocalFilePath(result);
                    // Runs after decryption and stores the returned path both in memory and in
                    // ChatDataManager.
                    ChatDataManager.getInstance().updateLocalFilePath(chatId, msg.getFp(), result);
                }
            });
        } else {
            ChatDataManager.getInstance().updateLocalFilePath(chatId, msg.getFp(), filePath);
        }
    }
}
