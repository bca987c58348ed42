/*
 * Converts between JSON text and Java objects with Jackson's ObjectMapper. Whole objects are
 * written and read directly, typed reads go through a TypeReference, and arrays of objects can be
 * mapped field by field onto instances of a given class through reflection. The list path first
 * parses the array into maps with fromJsonByClass, then fills each new instance with setValue,
 * which uses a cache of Field lookups held in fieldCache for that call. A new ObjectMapper is
 * built on every call, and the readers relax the unknown-property and null-primitive checks so
 * that extra or partial data does not fail the read.
 */
package com.melsanor.lib.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class JsonHelper<E> {
    LogUtil log = LogUtil.createInstance(JsonHelper.class);

    /**
     * Serializes the object into an in-memory byte stream. Jackson writes those bytes as UTF-8,
     * and ByteArrayOutputStream.toString decodes them with the platform default charset.
     */
    public String fromClassByJson(E clz) throws Exception {
        OutputStream out = new ByteArrayOutputStream();
        ObjectMapper mapper = new ObjectMapper();
        mapper.writeValue(out, clz);
        return out.toString();
    }


    public E fromJsonByClass(String jsonData, Class<?> clz) throws
            Exception {

        Object result = null;
        // Null or empty input returns null without calling Jackson. Any parse failure below is
        // printed and also yields null, so both cases give the same result.
        if (jsonData == null || "".equals(jsonData))
            return (E) result;
        ObjectMapper mapper = new ObjectMapper();

        // Unknown JSON keys are ignored, and a JSON null for a primitive field leaves the field's
        // default instead of failing the read.
        mapper.configure(org.codehaus.jackson.map.DeserializationConfig.
                Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(org.codehaus.jackson.map.DeserializationConfig.
                Feature.FAIL_ON_NULL_FOR_PRIMITIVES, false);

        try {

            result = mapper.readValue(jsonData, clz);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (E) result;
    }


    // Fields cached by key name, reused across the list items
    private Map<String, Field> fieldCache;

    /**
     * Returns null for null or empty input and for any failure during mapping. Otherwise it
     * returns one instance of clz per array element, in order. clz needs an accessible no-argument
     * constructor because instances come from newInstance.
     */
    public List<E> fromJsonByClassList(String jsonData, Class<?> clz) {

        List<E> dataList = null;
        if (jsonData == null || "".equals(jsonData))
            return dataList;
        dataList = new ArrayList<E>();
        try {
            JsonHelper<List> hlpJson = new JsonHelper<List>();
            // Parsing with List.class makes Jackson produce each JSON object as a LinkedHashMap,
            // so keys keep their document order. An array whose elements are not objects fails the
            // cast in the loop, and the whole call then returns null.
            List<LinkedHashMap<?, ?>> dataMap = (List<LinkedHashMap<?, ?>>) hlpJson
                    .fromJsonByClass(jsonData, List.class);
            // A new cache is made per call. Entries are keyed only by field name, which works
            // because every element in this call is filled into the same class clz.
            this.fieldCache = new HashMap<String, Field>();
            E e;

            for (LinkedHashMap<?, ?> linked : dataMap) {
                Set<?> set = linked.keySet();
                Iterator<?> it = set.iterator();
                e = (E) clz.newInstance();
                int i = 0;
                while (it.hasNext()) {
                    String key = (String) it.next();
                    Object value = linked.get(key);
                    // Each key is set on the matching declared field. Keys with no such field are
                    // logged and skipped, so one bad key does not drop the element.
                    setValue(e, key, value, true, i);
                    i++;
                }

                dataList.add(e);
            }

            this.fieldCache.clear();

        } catch (Exception ex) {
            ex.printStackTrace();
            dataList = null;
        }
        return dataList;
    }

    /**
     * 转换JSON为POJO
     */
    public E fromJsonByJskonType(String jsonData, TypeReference<E>
            typeReference) throws Exception {
        // Unlike fromJsonByClass, this passes parse errors and null input straight through to the
        // caller. It can build generic types such as a List of a given class through the
        // TypeReference.
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(org.codehaus.jackson.map.DeserializationConfig.
                Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(org.codehaus.jackson.map.DeserializationConfig.
                Feature.FAIL_ON_NULL_FOR_PRIMITIVES, false);
        return mapper.readValue(jsonData, typeReference);
    }

    /**
     * 只注意获取JsonNode内的String值。
     */
    public String[] fromJsonByString(String jsonData, String getString) {
        // Reads the text as a tree and flattens it one level. For [["a","b"],["c"]], each outer
        // element's items are appended in turn, giving {"a","b","c"}. A parse failure returns
        // null.
        ObjectMapper mapper = new ObjectMapper();
        JsonNode jsonNode = null;
        try {
            jsonNode = mapper.readValue(jsonData, JsonNode.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (jsonNode == null) {
            return null;
        }
        Iterator<JsonNode> nodes = jsonNode.getElements();
        String[] args = new String[0];
        JsonNode jn;
        while (nodes.hasNext()) {
            jn = nodes.next();
            int start = args.length;
            // A scalar element has size 0 and adds nothing. Growing the array by each element's
            // size keeps the collected items contiguous.
            int length = jn.size();
            args = Arrays.copyOf(args, start + length);
            for (int i = 0; i < length; i++) {
                // getTextValue gives null for items that are not JSON strings, so numbers or
                // nested objects leave null slots in the result.
                args[start + i] = jn.get(i).getTextValue();
            }
        }
        return args;
    }




    /**
     * Sets one field by name, converting the value from its string form. When isCache is true,
     * lookups go through fieldCache, which must already have been created by fromJsonByClassList.
     * getDeclaredField searches only the class itself, not its superclasses.
     */
    private void setValue(Object obj, String fieldName, Object value, boolean
            isCache, int index) {

        Field field = null;

        try {
            if (isCache) {
                if (fieldCache.containsKey(fieldName)) {
                    field = fieldCache.get(fieldName);
                } else {
                    field = obj.getClass().getDeclaredField(fieldName);
                    fieldCache.put(fieldName, field);
                }
            } else {
                field = obj.getClass().getDeclaredField(fieldName);
            }

            // JSON nulls are skipped, leaving the field at its constructor value.
            if (field != null && value != null) {
                field.setAccessible(true);

                // Types are matched by a substring of the type name, checked in this order. A
                // java.lang.String field takes toString. Both int and java.lang.Integer contain
                // "int" once lower-cased, so both take Integer.valueOf. A field type that matches
                // none of the six checks is left unset.
                if (field.getType().getName().indexOf("String") > -1) {
                    field.set(obj, value.toString());
                } else if (field.getType().getName().toLowerCase().indexOf("int") > -1) {
                    // Jackson reads 3.0 as a Double, so Integer.valueOf("3.0") throws
                    // NumberFormatException. That is an IllegalArgumentException, so it is logged
                    // below and the field stays unset.
                    field.set(obj, Integer.valueOf(value.toString()));
                } else if (field.getType().getName().toLowerCase().indexOf
                        ("double") > -1) {
                    field.set(obj, Double.valueOf(value.toString()));
                } else if (field.getType().getName().toLowerCase().indexOf
                        ("boolean") > -1) {
                    field.set(obj, Boolean.valueOf(value.toString
                            ()));
                } else if (field.getType().getName().toLowerCase().indexOf
                        ("long") > -1) {
                    field.set(obj, Long.valueOf(value.toString()));
                } else if (field.getType().getName().toLowerCase().indexOf
                        ("float") > -1) {
                    field.set(obj, Float.valueOf(value.toString()));

                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            log.makeLogText(obj.getClass().getSimpleName() + " - " + e.toString
                    ());

        } catch (NoSuchFieldException e) {
            if (isCache) {
                // Storing null remembers the miss. Later elements with the same key then skip
                // reflection and fall through the null check above.
                fieldCache.put(fieldName, null);
            }

            log.makeLogText(obj.getClass().getSimpleName() + " - " + e.toString
                    ());
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            log.makeLogText(obj.getClass().getSimpleName() + " - " + e.toString
                    ());
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }


}
