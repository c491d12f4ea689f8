// Stand-in engine: the metadata of a form, list or entity, read from metadata/<number>.xml on the classpath.
package kd.bos.standin;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DecimalProp;

/**
 * One file a form or entity. Its root element carries number, caption, table (only for stored entities), dbroute,
 * plugins and listplugins (class names, comma separated). Children: field (key, type, column, ref, caption),
 * entry and subentry (key, table, with fields), control (key, type; a Tab also its pages, the first shown; a button also the
 * operation it is bound to), item (toolbar item key, operation) and
 * operation (key, type = save | delete | status | close | donothing, field and value for status, plugins).
 * An entity whose rows are other entities' rows (e.g. the entry rows of another entity) names a view: the SQL select
 * that gives its rows, created as a view of its table name.
 */
public class Meta {
    private static final Map<String, Meta> CACHE = new ConcurrentHashMap<>();

    public final String number;
    public final String caption;
    public final MainEntityType entity;
    public final List<String> plugins;
    public final List<String> listPlugins;
    public final String view;
    public final Map<String, String> controls = new LinkedHashMap<>();
    public final Map<String, List<String>> tabPages = new LinkedHashMap<>();
    /** Toolbar items and bound buttons: the operation each runs. */
    public final Map<String, String> items = new LinkedHashMap<>();
    public final Map<String, Element> operations = new LinkedHashMap<>();

    private Meta(String number, Element root) {
        this.number = number;
        this.caption = root == null ? number : root.attributeValue("caption", number);
        String table = root == null ? null : root.attributeValue("table");
        this.entity = new MainEntityType(number, table, root == null ? "scm" : root.attributeValue("dbroute", "scm"));
        this.plugins = split(root == null ? null : root.attributeValue("plugins"));
        this.listPlugins = split(root == null ? null : root.attributeValue("listplugins"));
        this.view = root == null ? null : root.attributeValue("view");
        if (root != null) {
            readEntity(root, entity);
            for (Element e : root.elements("control")) {
                controls.put(e.attributeValue("key"), e.attributeValue("type"));
                if (e.attributeValue("operation") != null) {
                    items.put(e.attributeValue("key"), e.attributeValue("operation"));
                }
                if (e.attributeValue("pages") != null) {
                    tabPages.put(e.attributeValue("key"), split(e.attributeValue("pages")));
                }
            }
            for (Element e : root.elements("item")) {
                items.put(e.attributeValue("key"), e.attributeValue("operation"));
            }
            for (Element e : root.elements("operation")) {
                operations.put(e.attributeValue("key"), e);
            }
        }
    }

    private static void readEntity(Element element, EntityType type) {
        for (Element e : element.elements()) {
            String key = e.attributeValue("key");
            String name = e.getName();
            if ("field".equals(name)) {
                String fieldType = e.attributeValue("type", "text");
                String column = e.attributeValue("column", "F" + key.toUpperCase());
                String caption = e.attributeValue("caption", key);
                Field field;
                if ("basedata".equals(fieldType)) {
                    field = new BasedataProp(key, column, e.attributeValue("ref"), caption, type);
                } else if ("decimal".equals(fieldType)) {
                    field = new DecimalProp(key, column, caption, type);
                } else {
                    field = new Field(key, column, fieldType, null, caption, type);
                }
                type.getFields().put(key, field);
            } else if ("entry".equals(name)) {
                readEntity(e, new EntityType(key, e.attributeValue("table"), type));
            } else if ("subentry".equals(name)) {
                readEntity(e, new SubEntryType(key, e.attributeValue("table"), type));
            }
        }
    }

    static List<String> split(String value) {
        List<String> list = new ArrayList<>();
        if (value != null) {
            for (String part : value.split(",")) {
                if (!part.trim().isEmpty()) {
                    list.add(part.trim());
                }
            }
        }
        return list;
    }

    /** The metadata of this number; a form without a metadata file is a bare form with no fields or plug-ins. */
    public static Meta get(String number) {
        return CACHE.computeIfAbsent(number, Meta::read);
    }

    public static boolean exists(String number) {
        return Meta.class.getClassLoader().getResource("metadata/" + number + ".xml") != null;
    }

    private static Meta read(String number) {
        try (InputStream in = Meta.class.getClassLoader().getResourceAsStream("metadata/" + number + ".xml")) {
            if (in == null) {
                return new Meta(number, null);
            }
            Document document = new SAXReader().read(in);
            return new Meta(number, document.getRootElement());
        } catch (Exception e) {
            throw new IllegalStateException("metadata " + number + ": " + e.getMessage(), e);
        }
    }

    /** Every metadata number on the classpath (directories only). */
    public static List<String> all() {
        List<String> numbers = new ArrayList<>();
        try {
            Enumeration<URL> dirs = Meta.class.getClassLoader().getResources("metadata");
            while (dirs.hasMoreElements()) {
                URL url = dirs.nextElement();
                File[] files = "file".equals(url.getProtocol()) ? new File(url.toURI()).listFiles() : null;
                for (File file : files == null ? new File[0] : files) {
                    if (file.getName().endsWith(".xml")) {
                        numbers.add(file.getName().substring(0, file.getName().length() - 4));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return numbers;
    }
}
