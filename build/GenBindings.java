import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Generates com.garmelio.im.chat.databinding.*Binding from the layouts, as Android's view binding does:
 * a field per view with an id (camelCase), an include with an id becomes the included layout's binding.
 * Usage: java build/GenBindings.java LAYOUT_DIR OUT_DIR
 */
public class GenBindings {
    static String camel(String s, boolean upper) {
        StringBuilder b = new StringBuilder();
        for (String part : s.split("_")) {
            if (part.isEmpty()) continue;
            b.append(b.length() == 0 && !upper ? part.substring(0, 1).toLowerCase() : part.substring(0, 1).toUpperCase())
                    .append(part.substring(1));
        }
        return b.toString();
    }

    static String viewType(String tag) {
        if (tag.contains(".")) return tag;
        switch (tag) {
            case "View": case "ViewStub": case "SurfaceView": case "TextureView": return "android.view." + tag;
            case "WebView": return "android.webkit.WebView";
            default: return "android.widget." + tag;
        }
    }

    public static void main(String[] args) throws Exception {
        File out = new File(args[1], "com/garmelio/im/chat/databinding");
        out.mkdirs();
        for (File layout : new File(args[0]).listFiles()) {
            String name = layout.getName().replace(".xml", "");
            String cls = camel(name, true) + "Binding";
            NodeList all = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(layout).getElementsByTagName("*");
            Map<String, String> fields = new LinkedHashMap<>();
            StringBuilder init = new StringBuilder();
            for (int i = 0; i < all.getLength(); i++) {
                Element e = (Element) all.item(i);
                String id = e.getAttribute("android:id");
                if (!id.startsWith("@+id/") && !id.startsWith("@id/")) continue;
                id = id.substring(id.indexOf('/') + 1);
                String field = camel(id, false);
                if (fields.containsKey(field)) continue;
                String find = "root.findViewById(com.garmelio.im.chat.R.id." + id + ")";
                if (e.getTagName().equals("include")) {
                    String inc = e.getAttribute("layout").replace("@layout/", "");
                    fields.put(field, camel(inc, true) + "Binding");
                    init.append("        ").append(field).append(" = ").append(camel(inc, true)).append("Binding.bind(").append(find).append(");\n");
                } else {
                    fields.put(field, viewType(e.getTagName()));
                    init.append("        ").append(field).append(" = ").append(find).append(";\n");
                }
            }
            StringBuilder src = new StringBuilder("package com.garmelio.im.chat.databinding;\n\n/** Generated from layout/")
                    .append(name).append(".xml. */\npublic final class ").append(cls).append(" {\n    private final android.view.View rootView;\n");
            fields.forEach((f, t) -> src.append("    public final ").append(t).append(' ').append(f).append(";\n"));
            src.append("\n    private ").append(cls).append("(android.view.View root) {\n        rootView = root;\n").append(init)
                    .append("    }\n\n    public static ").append(cls).append(" inflate(android.view.LayoutInflater inflater) {\n")
                    .append("        return bind(inflater.inflate(com.garmelio.im.chat.R.layout.").append(name).append(", null, false));\n    }\n\n")
                    .append("    public static ").append(cls).append(" bind(android.view.View root) {\n        return new ").append(cls).append("(root);\n    }\n\n")
                    .append("    public android.view.View getRoot() {\n        return rootView;\n    }\n}\n");
            Files.writeString(new File(out, cls + ".java").toPath(), src);
        }
    }
}
