/*
 * Walks each file in LAYOUT_DIR, parses it with the standard DOM parser and fills two buffers,
 * field declarations and constructor assignments, then writes them with fixed inflate, bind and
 * getRoot members as one class per layout. The file name without ".xml" names both the class, in
 * upper camel case plus "Binding", and the R.layout constant that the generated inflate uses.
 * Fields follow the order of their views in the layout.
 */
import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Generates com.garmelio.im.chat.databinding.*Binding from the layouts, as Android's view binding does:
 * a field per view with an id (camelCase); an include with an id is the included layout's binding.
 * Usage: java build/GenBindings.java LAYOUT_DIR OUT_DIR
 */
public class GenBindings {
    /**
     * Splits on underscores and capitalises each part's first letter, except the first part's when
     * upper is false: "chat_send" gives "chatSend" with false and "ChatSend" with true. An empty
     * part, from a leading or doubled underscore or an empty string, makes charAt(0) throw.
     */
    static String camel(String s, boolean upper) {
        StringBuilder b = new StringBuilder();
        for (String part : s.split("_")) {
            b.append(b.length() == 0 && !upper ? part.charAt(0) : Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return b.toString();
    }

    public static void main(String[] args) throws Exception {
        File out = new File(args[1], "com/garmelio/im/chat/databinding");
        out.mkdirs();
        for (File layout : new File(args[0]).listFiles()) {
            String name = layout.getName().replace(".xml", "");
            String cls = camel(name, true) + "Binding";
            StringBuilder fields = new StringBuilder();
            StringBuilder init = new StringBuilder();
            // getElementsByTagName("*") returns every element, the root included, so a root with
            // an id also gets a field. A default factory is not namespace aware, so attributes
            // match their literal "android:id" and "layout" names.
            NodeList all = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(layout).getElementsByTagName("*");
            for (int i = 0; i < all.getLength(); i++) {
                Element e = (Element) all.item(i);
                String id = e.getAttribute("android:id");
                String tag = e.getTagName();
                if (!id.startsWith("@+id/")) {
                    continue;
                }
                id = id.substring(5);
                String find = "root.findViewById(com.garmelio.im.chat.R.id." + id + ")";
                // A dotted tag is already a full class name, "View" maps to android.view.View, and
                // any other tag is put in android.widget, so "TextView" becomes
                // android.widget.TextView.
                String type = tag.contains(".") ? tag : tag.equals("View") ? "android.view.View" : "android.widget." + tag;
                if (tag.equals("include")) {
                    // substring(8) drops "@layout/", so layout="@layout/chat_header" gives
                    // ChatHeaderBinding, which is built by calling its bind on the view found
                    // under the include's id.
                    type = camel(e.getAttribute("layout").substring(8), true) + "Binding";
                    find = type + ".bind(" + find + ")";
                }
                fields.append("    public final ").append(type).append(' ').append(camel(id, false)).append(";\n");
                init.append("        ").append(camel(id, false)).append(" = ").append(find).append(";\n");
            }
            Files.writeString(new File(out, cls + ".java").toPath(), "package com.garmelio.im.chat.databinding;\n\n"
                    + "public final class " + cls + " {\n    private final android.view.View rootView;\n" + fields
                    + "\n    private " + cls + "(android.view.View root) {\n        rootView = root;\n" + init + "    }\n\n"
                    + "    public static " + cls + " inflate(android.view.LayoutInflater inflater) {\n"
                    + "        return bind(inflater.inflate(com.garmelio.im.chat.R.layout." + name + ", null, false));\n    }\n\n"
                    + "    public static " + cls + " bind(android.view.View root) {\n        return new " + cls + "(root);\n    }\n\n"
                    + "    public android.view.View getRoot() {\n        return rootView;\n    }\n}\n");
        }
    }
}
