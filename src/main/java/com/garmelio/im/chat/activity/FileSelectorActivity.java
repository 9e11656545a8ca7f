/*
 * Lets the user pick files to send and returns their paths to the caller. Once permission is
 * granted, it first shows a placeholder video group and, when a chat id is present, a group of
 * files received in that chat. It then queries local videos from MediaStore on an IO thread and
 * swaps them into the first group. A system file picker offers a single file instead, checked
 * against a configured size limit. Either path ends with RESULT_OK and a "pathList" extra; the
 * video group must stay at adapter index 0 for the swap to land correctly.
 */
package com.garmelio.im.chat.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.garmelio.base.activity.BaseActivity;
import com.garmelio.im.chat.R;
import com.garmelio.im.chat.adapter.FileSelectorAdapter;
import com.garmelio.im.chat.databinding.ActivityFileSelectorBinding;
import com.garmelio.im.chat.pop.FileSelectorChangeDirPopup;
import com.luck.picture.lib.utils.UiModeUtil;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppSettings;
import unnamed.ChatManager;
import unnamed.FileNames;
import unnamed.PermissionHelper;
import unnamed.Popups;
import unnamed.ReceivedFile;
import unnamed.ToastUtil;
import unnamed.UriPathResolver;
import unnamed.VideoThumbnails;

/**
 * 文件选择：
 * - 本地视频
 * - 会话中收到的文件
 * - 系统文件管理器（仅支持单个文件）
 */
public class FileSelectorActivity extends BaseActivity<ActivityFileSelectorBinding> {

    /**
     * The background video query started by loadFileList, kept so onDestroy can cancel it.
     */
    public ThreadUtils.Task loadTask;
    /**
     * Read from the intent; null or empty means the received-files group is left out.
     */
    public String chatId;

    public FileSelectorAdapter adapter;
    /**
     * Header button whose text shows the selected count; updateSendButton hides it while nothing
     * is selected.
     */
    public TextView sendButton;

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity starts; picker results go to onFilePicked.
     */
    public final ActivityResultLauncher<Intent> pickFileLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    this::onFilePicked);

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops a video query still running when the page closes, and drops the reference.
        ThreadUtils.cancel(loadTask);
        loadTask = null;
    }

    @Override
    public void initView() {
        chatId = getIntent().getStringExtra("chatId");
        sendButton = mBinding.getRoot().findViewById(R.id.header_bt_send);

        initAdapter();

        ((TextView) mBinding.getRoot().findViewById(R.id.tv_title))
                .setText(getString(R.string.chat_file_selector_title_in_chat, getString(R.string.app_name)));

        // 申请权限后加载文件列表
        requestPermissionAndLoad();
    }

    /**
     * Only the granted case is handled, so on denial the list simply stays empty.
     */
    private void requestPermissionAndLoad() {
        PermissionHelper.request(new PermissionHelper.Callback() {
            @Override
            public void onGranted(@NonNull List<String> permissions) {
                // 没有会话时直接加载，否则先查询会话中收到的文件
                if (TextUtils.isEmpty(chatId)) {
                    // Passing null makes loadFileList build only the video group.
                    loadFileList(null);
                } else {
                    loadChatFiles();
                }
            }
        });
    }

    /**
     * 加载会话中收到的文件
     */
    public final void loadChatFiles() {
        showLoadingDialog("");
        // The loading dialog shown here is dismissed at the start of loadFileList, which receives
        // the fetched list.
        ChatManager.getInstance().loadReceivedFiles(chatId, this::loadFileList);
    }

    /**
     * 创建加载中的视频节点
     */
    public final FileSelectorAdapter.GroupNode createLoadingVideoNode() {
        FileSelectorAdapter.GroupNode node = new FileSelectorAdapter.GroupNode();
        // The video title is formatted with the loading text instead of a count; onSuccess
        // replaces the whole node later.
        node.setTitle(StringUtils.getString(R.string.chat_file_selector_type_video, StringUtils.getString(R.string.http_loading)));
        node.setChildNode(new ArrayList<>());
        return node;
    }

    /**
     * 提交选中结果并返回
     */
    public final void submitSelection() {
        // finishWithPaths ignores an empty list, so with nothing selected the page stays open.
        if (adapter != null) {
            ArrayList<String> list = new ArrayList<>();
            for (FileSelectorAdapter.FileNode item : adapter.getSelectedItems()) {
                list.add(item.getPath());
            }
            finishWithPaths(list);
        }
    }

    /**
     * 显示切换文件目录的弹窗
     */
    public final void showChangeDirPopup() {
        // Only the file manager option acts; cancelling the popup does nothing.
        FileSelectorChangeDirPopup popup = new FileSelectorChangeDirPopup(this);
        popup.setOnOptionClickListener(new FileSelectorChangeDirPopup.OnOptionClickListener() {
            @Override
            public void onFileManagerClick() {
                openFilePicker();
            }

            @Override
            public void onCancelClick() {

            }
        });

        // Status bar and theme follow the current dark mode, and the popup is anchored under the
        // header's attach view.
        new Popups.Builder(this)
                .lightStatusBar(!UiModeUtil.isDarkMode(this))
                .shadowBackground(false)
                .darkTheme(UiModeUtil.isDarkMode(this))
                .attachTo(mBinding.areaHeader.attach)
                .asCustom(popup)
                .show();
    }

    /**
     * 创建收到的文件节点
     *
     * @param files 收到的文件列表
     */
    public final FileSelectorAdapter.GroupNode createReceivedNode(ArrayList<ReceivedFile> files) {
        FileSelectorAdapter.GroupNode node = new FileSelectorAdapter.GroupNode();
        node.setTitle(StringUtils.getString(R.string.chat_file_selector_type_received));

        List<BaseNode> nodes = new ArrayList<>();
        // Received entries are flagged as received and get a display name through FileNames, but
        // unlike videos they get no thumbnail.
        for (ReceivedFile file : files) {
            FileSelectorAdapter.FileNode item = new FileSelectorAdapter.FileNode();
            item.setReceived(true);
            item.setName(FileNames.getDisplayName(file.getName()));
            item.setPath(file.getPath());
            item.setSize(file.getSize());
            item.setTime(file.getTime());

            nodes.add(item);
        }

        node.setChildNode(nodes);
        return node;
    }

    @Override
    public void onEvent() {
        click(mBinding.getRoot().findViewById(R.id.header_bt_back), this::onBackClick);
        click(sendButton, this::onSendClick);
        click(mBinding.getRoot().findViewById(R.id.bt_selector), this::onChangeDirClick);
    }

    public final void initAdapter() {
        // Every selection change refreshes the send button's count and visibility.
        adapter = new FileSelectorAdapter(new FileSelectorAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged() {
                updateSendButton();
            }
        });
        mBinding.rv.setLayoutManager(new LinearLayoutManager(this));
        mBinding.rv.setAdapter(adapter);
        mBinding.rv.setNestedScrollingEnabled(false);
    }

    private void onChangeDirClick(View v) {
        showChangeDirPopup();
    }

    @SuppressLint("SetTextI18n")
    public final void updateSendButton() {
        // Example: with 0 items selected the button turns INVISIBLE, so it keeps its space; with 3
        // selected it is visible and its text carries 3.
        int size = adapter.getSelectedItems().size();

        sendButton.setText(StringUtils.getString(R.string.chat_file_selector_send_num, size));
        sendButton.setVisibility(size <= 0 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * 查询本地视频并创建视频节点
     */
    public final FileSelectorAdapter.GroupNode createVideoNode() {
        // The title count is the number of videos left after queryVideos drops entries whose path
        // is not a file.
        List<BaseNode> list = queryVideos();
        FileSelectorAdapter.GroupNode node = new FileSelectorAdapter.GroupNode();
        node.setTitle(StringUtils.getString(R.string.chat_file_selector_type_video, list.size()));
        node.setChildNode(list);
        return node;
    }

    private void onFilePicked(ActivityResult result) {
        // A cancelled picker or a result without data is ignored silently.
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                Uri sourceUri = data.getData();
                if (sourceUri == null) {
                    ToastUtil.showToast(R.string.chat_file_selector_error_invalid);
                } else {
                    // The content Uri must resolve to a file path, because size checking and the
                    // returned result both use paths.
                    String path = UriPathResolver.getPath(this, sourceUri);
                    if (TextUtils.isEmpty(path)) {
                        ToastUtil.showToast(R.string.chat_file_selector_error_invalid);
                        return;
                    }

                    // The limit is in megabytes; a value that cannot be parsed, including null,
                    // falls back to 200. Example: "50" gives 50 * 1024 * 1024 = 52,428,800 bytes,
                    // so a 60 MB file is rejected. The product is computed as long because maxMb
                    // is long.
                    String limitText = AppSettings.getInstance().getMaxFileSizeMb();
                    long maxMb;
                    try {
                        maxMb = Long.parseLong(limitText);
                    } catch (Exception e) {
                        e.printStackTrace();
                        maxMb = 200;
                    }
                    if (FileUtils.getLength(path) > maxMb * 1024 * 1024) {
                        ToastUtil.showToast(R.string.ps_select_above_max_size);
                        return;
                    }

                    ArrayList<String> pathList = new ArrayList<>();
                    pathList.add(path);

                    finishWithPaths(pathList);
                }
            }
        }
    }

    /**
     * Opens the system picker for any openable, local-only document, with multiple selection
     * turned off.
     */
    public final void openFilePicker() {
        // 检查权限
        PermissionHelper.request(new PermissionHelper.Callback() {
            @Override
            public void onGranted(@NonNull List<String> permissions) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

                // 不允许多选文件
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);

                pickFileLauncher.launch(intent);
            }
        });
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onSendClick(View v) {
        submitSelection();
    }

    /**
     * 查询本地视频
     */
    public final List<BaseNode> queryVideos() {
        List<BaseNode> list = new ArrayList<>();
        // Uses the ChatManager context, not the activity, to reach MediaStore.
        ContentResolver contentResolver = ChatManager.getInstance().getContext().getContentResolver();
        Cursor cursor = null;
        try {
            // 指定查询的内容提供者和需要获取的列
            cursor = contentResolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null, // 获取所有列
                    null, // 不过滤
                    null,
                    MediaStore.Video.Media.TITLE // 按标题排序
            );
            // 遍历结果
            while (cursor.moveToNext()) {
                // Rows whose DATA path is not an existing file are skipped.
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                if (!FileUtils.isFile(filePath)) {
                    continue;
                }

                String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));

                FileSelectorAdapter.FileNode item = new FileSelectorAdapter.FileNode();
                item.setReceived(false);
                item.setName(displayName);
                item.setPath(filePath);
                item.setSize(size);
                // A thumbnail file is created for every video during the query, which makes this
                // the slowest part of loading.
                item.setThumbPath(VideoThumbnails.createThumbnail(getApplicationContext(), FileUtils.getFileByPath(filePath), 10).getAbsolutePath());

                list.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 返回文件列表
     *
     * @param result 文件列表
     */
    public final void finishWithPaths(ArrayList<String> result) {
        // With an empty list no result is set and the activity stays open.
        if (result.size() <= 0) {
            return;
        }

        Intent data = new Intent();
        // The caller reads the chosen paths from the "pathList" extra.
        data.putStringArrayListExtra("pathList", result);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 加载文件列表
     *
     * @param receivedFiles 收到的文件列表
     */
    public final void loadFileList(ArrayList<ReceivedFile> receivedFiles) {
        // 取消弹窗
        hideDialog();

        // 页面已关闭则不再加载
        if (isFinishing()) {
            // The permission or chat-file callback can arrive after the user has left, so loading
            // stops here.
            return;
        }

        // 查询本地视频
        showLoadingDialog("");
        // The task is stored in loadTask as it starts, so onDestroy can cancel it.
        ThreadUtils.executeByIo(loadTask = new ThreadUtils.SimpleTask<FileSelectorAdapter.GroupNode>() {

            @Override
            public void onCancel() {
                super.onCancel();
                // The dialog is also dismissed on cancel and failure so it never stays on screen.
                hideDialog();
            }

            @Override
            public void onFail(Throwable t) {
                super.onFail(t);
                hideDialog();
            }

            @Override
            public FileSelectorAdapter.GroupNode doInBackground() {
                // 主线程先更新 loading 占位条目
                List<BaseNode> list = new ArrayList<>();
                list.add(createLoadingVideoNode());
                if (receivedFiles != null) {
                    list.add(createReceivedNode(receivedFiles));
                }
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Adapter data is changed only on the main thread.
                        adapter.setList(list);
                        hideDialog();
                    }
                });

                return createVideoNode();
            }

            @Override
            public void onSuccess(FileSelectorAdapter.GroupNode node) {
                // 更新 loading 占位为视频节点
                adapter.getData().set(0, node);
                adapter.notifyItemChanged(0);
                hideDialog();
            }
        });
    }
}
