/*
 * Parses XML response text with JDOM and copies child element text onto object fields by
 * reflection. Roots may carry code and desc children; returnStatus and the code-bearing branch of
 * parseList throw WXNetResponseException for any code other than "200". parseList resolves a
 * parent element, creates one clzss instance per matching child and copies each grandchild's text
 * into the same-named declared field. It caches Field lookups in a static map that the
 * synchronized inner parseList recreates and clears on each call. setValue fills a single object
 * the same way, without the cache.
 */
package com.melsanor.lib.util;

import com.melsanor.lib.exception.WXNetResponseException;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;

public class XmlUtils {

    /**
     * Keyed by field name alone, so entries are valid only for the one target class of the list
     * being parsed; the inner parseList replaces the map at its start and clears it at its end.
     */
    private static Map<String, Field> fieldCache;

    static LogUtil log = LogUtil.createInstance(XmlUtils.class);

    /**
     * Returns true or throws; it never returns false. Unparseable text gives code "", which also
     * fails the "200" check.
     */
    public static boolean returnStatus(final String text) throws WXNetResponseException {
        final String[] info = returnStatusInfo(text);
        if (!"200".equals(info[0])) {
            throw new WXNetResponseException("net response error. code:" + info[0] + ",desc:" + info[1]);
        }
        return true;
    }

    /**
     * Returns {code, desc}; either may be null when the root lacks that child, and both are ""
     * when text is null or not well-formed XML.
     */
    public static String[] returnStatusInfo(final String text) {
        final Element root = getElement(text);
        String[] ss;
        if (root != null) {
            final String code = root.getChildText("code");
            final String desc = root.getChildText("desc");
            ss = new String[] { code, desc };
        } else {
            ss = new String[] { "", "" };
        }
        return ss;
    }

    /**
     * clzss needs an accessible no-argument constructor, because each item is created with
     * newInstance.
     */
    public static <T> List<T> parseList(final String text, final String father, final String child, final Class clzss) throws WXNetResponseException {
        final Element root = getElement(text);
        return parseList(root, father, child, clzss);
    }

    protected static <T> List<T> parseList(final Element root, final String father, final String child,
            final Class clzss) throws WXNetResponseException {
        List<T> list;

        if (root == null) {
            list = new ArrayList();
            throw new WXNetResponseException(" is not");
        }

        // A root with a code child is treated as a status-wrapped response: code must be "200",
        // and father may be a comma path. A root without code takes father only as a single child
        // name.
        if (root.getChildText("code") != null) {
            final String code = root.getChildText("code");
            final String desc = root.getChildText("desc");
            if (!code.equals("200")) {
                list = new ArrayList();
                throw new WXNetResponseException("net response error. code:" + code + ",desc:" + desc);
            }
            Element element = null;
            if (father.equals("")) {
                element = root;
            } else {
                // father may name a nested path, separated by commas
                final String[] f = father.split(",");
                // For example, father "data,items" resolves to root's first "data" child and then
                // that element's first "items" child.
                for (int i = 0; i < f.length; i++) {
                    if (i == 0) {
                        element = root.getChild(f[0]);
                    } else {
                        element = element.getChild(f[i]);
                    }
                }
            }
            list = parseList(element, child, clzss);
        } else {
            Element element;

            if (father.equals("")) {
                element = root;
            } else {
                // Here father is one name, so "data,items" would look for a child literally named
                // that.
                element = root.getChild(father);
            }
            list = parseList(element, child, clzss);
        }
        return list;
    }

    /**
     * Returns null for null text or text that fails to parse; the parse error is printed, not
     * thrown.
     */
    protected static Element getElement(final String text) {
        Element element = null;
        Document doc;
        if (text != null) {

            final StringReader reader = new StringReader(text);
            final SAXBuilder builder = new SAXBuilder();
            // Turning off external entities and external DTD loading keeps the parser from
            // fetching outside resources while it reads response text.
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            try {
                doc = builder.build(reader);
            } catch (final Exception e) {
                e.printStackTrace();
                return element;
            }
            element = doc.getRootElement();
        }
        return element;
    }

    /**
     * Copies the text of each direct child of the root, or of the root's child named father, onto
     * o's same-named declared field. A child whose name matches any filter entry is skipped; a
     * null filter copies all children.
     */
    public static void setValue(final String text, final String father, final Object o, final String[] filter) {
        Element element = null;
        if (!father.equals("")) {
            // Null text or malformed XML leaves element null, and the method returns without
            // touching o.
            if (getElement(text) != null) {
                element = getElement(text).getChild(father);
            }
        } else {
            element = getElement(text);
        }
        if (element != null) {
            final List<Element> ell = element.getChildren();
            for (final Element e : ell) {
                boolean isFilter = true;
                if (filter != null) {
                    for (final String f : filter) {
                        if (e.getName().equals(f)) {
                            isFilter = false;
                        }
                    }
                }

                if (isFilter) {
                    setValue(o, e.getName(), e.getText(), false, 0);
                }
            }
        } else {
            return;
        }
    }

    /**
     * Chooses the conversion by substring of the lowercased field type name, checked in the order
     * string, int, double, boolean, long, float. For example, an Integer field becomes
     * "java.lang.integer", matches "int" and gets Integer.valueOf(text). Types matching none stay
     * unchanged, and only fields declared on o's own class are found.
     */
    private static void setValue(final Object o, final String fieldName, final Object value,
            final boolean isCache, final int index) {
        try {
            Field field = null;
            if (isCache) {

                if (fieldCache.containsKey(fieldName)) {
                    field = fieldCache.get(fieldName);
                } else {
                    field = o.getClass().getDeclaredField(fieldName);
                    fieldCache.put(fieldName, field);
                }

            } else {
                field = o.getClass().getDeclaredField(fieldName);
            }
            // A null value, or a null cached after an earlier miss, skips the assignment.
            if (field != null && value != null) {
                field.setAccessible(true);
                final String type = field.getType().getName().toLowerCase();
                if (type.indexOf("string") > -1) {
                    field.set(o, value.toString());
                } else if (type.indexOf("int") > -1) {
                    // Non-numeric text throws NumberFormatException, a subclass of
                    // IllegalArgumentException, which is caught below and logged.
                    field.set(o, Integer.valueOf(value.toString()));
                } else if (type.indexOf("double") > -1) {
                    field.set(o, Double.valueOf(value.toString()));
                } else if (type.indexOf("boolean") > -1) {
                    field.set(o, Boolean.valueOf(value.toString()));
                } else if (type.indexOf("long") > -1) {
                    field.set(o, Long.valueOf(value.toString()));
                } else if (type.indexOf("float") > -1) {
                    field.set(o, Float.valueOf(value.toString()));
                }
            }
        } catch (final SecurityException e) {
            e.printStackTrace();
            log.makeLogText(o.getClass().getSimpleName() + " - " + e.toString());
        } catch (final NoSuchFieldException e) {
            // Caching null records the miss, so later items in the same list find the key and skip
            // both the lookup and the assignment.
            if (isCache) {
                fieldCache.put(fieldName, null);
            }
            log.makeLogText(o.getClass().getSimpleName() + " - " + e.toString());
            e.printStackTrace();
        } catch (final IllegalArgumentException e) {
            log.makeLogText(o.getClass().getSimpleName() + " - " + e.toString());
            e.printStackTrace();
        } catch (final IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    @SuppressWarnings("unchecked")
    private static synchronized <T> List<T> parseList(final Element element, final String child, final Class clzss) {
        List<T> data = null;
        if (element != null) {
            try {
                data = new ArrayList();
                final List<Element> elementList = element.getChildren(child);
                fieldCache = new HashMap<String, Field>();
                for (int i = 0; i < elementList.size(); i++) {
                    final Element el = elementList.get(i);
                    final List<Element> childElements = el.getChildren();
                    final T o = (T) clzss.newInstance();
                    for (int j = 0; j < childElements.size(); j++) {
                        final Element childElement = childElements.get(j);
                        setValue(o, childElement.getName(), childElement.getText(), true, j);
                    }
                    data.add(o);
                }
                // A failed instantiation skips this clear, but the next call replaces the map
                // anyway.
                clearCache();
            } catch (final IllegalAccessException e) {
                e.printStackTrace();
                log.makeLogText(clzss.getSimpleName() + " - " + e.toString());
            } catch (final InstantiationException e) {
                e.printStackTrace();
                log.makeLogText(clzss.getSimpleName() + " - " + e.toString());
            }
        } else {
            log.makeLogText(clzss.getSimpleName() + " data is null ");
        }
        return data;
    }

    /**
     * Uses XMLOutputter's default format and returns null if output fails.
     */
    public static String xml2String(final Document doc) {
        final XMLOutputter xmlOut = new XMLOutputter();
        final StringWriter writer = new StringWriter();
        String s;
        try {
            xmlOut.output(doc, writer);
            s = writer.toString();
        } catch (final Exception e) {

            e.printStackTrace();
            s = null;
        }
        return s;
    }

    /**
     * Called only from the inner parseList, after that method has created the map.
     */
    private static void clearCache() {
        fieldCache.clear();
    }

}
