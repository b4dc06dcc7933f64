// Stand-in for the Firebase Realtime Database client (not served here): DataSnapshot.
// Holds the JSON read from the backend stand-in. getValue(Class) maps it as Firebase does: onto a
// class with a no-argument constructor, through its public setters or else its public fields, skipping
// members marked @Exclude and keys the class does not have. Only the property types the app's models
// use: String, boolean, int, long, double, float (and boxed), List<T> (from a JSON array or object) and
// nested classes.
// Children come in Firebase's key order (integer keys first, by value, then the others, by name).
package com.google.firebase.database;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Holds one JSON node and its slash-separated path; getValue sends it through convertir, which
 * picks by target type and recurses through lista and bean with the path extended, so each
 * DatabaseException names the node that did not fit.
 */
public class DataSnapshot {

    private final String path;
    private final JsonElement value;

    DataSnapshot(String path, JsonElement value) {
        this.path = path;
        this.value = value;
    }

    /**
     * The last key of the path; null at the root.
     */
    public String getKey() {
        if (path.isEmpty()) {
            return null;
        }
        int i = path.lastIndexOf('/');
        return i < 0 ? path : path.substring(i + 1);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        String prefix = path.isEmpty() ? "" : path + "/";
        if (value != null && value.isJsonObject()) {
            List<String> keys = new ArrayList<>(value.getAsJsonObject().keySet());
            Collections.sort(keys, ORDEN_CLAVES);
            for (String key : keys) {
                JsonElement child = value.getAsJsonObject().get(key);
                if (child != null && !child.isJsonNull()) {
                    children.add(new DataSnapshot(prefix + key, child));
                }
            }
        } else if (value != null && value.isJsonArray()) {
            JsonArray array = value.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                if (!array.get(i).isJsonNull()) {
                    children.add(new DataSnapshot(prefix + i, array.get(i)));
                }
            }
        }
        return children;
    }

    /**
     * null when there is no data at this path.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        if (value == null || value.isJsonNull()) {
            return null;
        }
        return (T) convertir(value, valueType, path);
    }

    private static final Comparator<String> ORDEN_CLAVES = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Long la = entero(a);
            Long lb = entero(b);
            if (la != null && lb != null) {
                return la.compareTo(lb);
            }
            if (la != null) {
                return -1;
            }
            if (lb != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    private static Long entero(String key) {
        try {
            return Long.parseLong(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Object convertir(JsonElement json, Type type, String donde) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) type;
            Class<?> raw = (Class<?>) parameterized.getRawType();
            Type[] args = parameterized.getActualTypeArguments();
            if (List.class.isAssignableFrom(raw)) {
                return lista(json, args[0], donde);
            }
            return convertir(json, raw, donde);
        }
        if (!(type instanceof Class)) {
            throw new DatabaseException("Tipo no soportado en " + donde + ": " + type);
        }
        Class<?> clazz = (Class<?>) type;
        if (clazz == String.class) {
            // Numbers and booleans come back as their text here, where Firebase's mapper throws a
            // DatabaseException for any non-string value read as a String.
            return primitivo(json, donde).getAsString();
        }
        if (clazz == boolean.class || clazz == Boolean.class) {
            JsonPrimitive p = primitivo(json, donde);
            if (!p.isBoolean()) {
                throw new DatabaseException("No es un booleano en " + donde + ": " + json);
            }
            return p.getAsBoolean();
        }
        if (clazz == int.class || clazz == Integer.class) {
            // A number outside the 32-bit range wraps silently through intValue here, where
            // Firebase's mapper throws a DatabaseException for it.
            return numero(json, donde).intValue();
        }
        if (clazz == long.class || clazz == Long.class) {
            return numero(json, donde).longValue();
        }
        if (clazz == double.class || clazz == Double.class) {
            return numero(json, donde).doubleValue();
        }
        if (clazz == float.class || clazz == Float.class) {
            return numero(json, donde).floatValue();
        }
        return bean(json, clazz, donde);
    }

    private static JsonPrimitive primitivo(JsonElement json, String donde) {
        if (!json.isJsonPrimitive()) {
            throw new DatabaseException("Se esperaba un valor simple en " + donde + ": " + json);
        }
        return json.getAsJsonPrimitive();
    }

    private static Number numero(JsonElement json, String donde) {
        JsonPrimitive p = primitivo(json, donde);
        if (!p.isNumber()) {
            throw new DatabaseException("No es un número en " + donde + ": " + json);
        }
        return p.getAsNumber();
    }

    private static List<Object> lista(JsonElement json, Type elementType, String donde) {
        List<Object> list = new ArrayList<>();
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                list.add(convertir(array.get(i), elementType, donde + "/" + i));
            }
        } else if (json.isJsonObject()) {
            List<String> keys = new ArrayList<>(json.getAsJsonObject().keySet());
            Collections.sort(keys, ORDEN_CLAVES);
            for (String key : keys) {
                list.add(convertir(json.getAsJsonObject().get(key), elementType, donde + "/" + key));
            }
        } else {
            throw new DatabaseException("Se esperaba una lista en " + donde + ": " + json);
        }
        return list;
    }

    private static Object bean(JsonElement json, Class<?> clazz, String donde) {
        if (!json.isJsonObject()) {
            throw new DatabaseException("No se puede convertir " + json + " en " + clazz.getName() + " (" + donde + ")");
        }
        Object object;
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            object = constructor.newInstance();
        } catch (Exception e) {
            throw new DatabaseException("La clase " + clazz.getName() + " no tiene un constructor sin argumentos", e);
        }
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
            String key = entry.getKey();
            String dondeKey = donde + "/" + key;
            try {
                Method setter = setter(clazz, key);
                if (setter != null) {
                    setter.invoke(object, valorPara(entry.getValue(), setter.getGenericParameterTypes()[0], setter.getParameterTypes()[0], dondeKey));
                    continue;
                }
                Field field = campo(clazz, key);
                if (field != null) {
                    field.set(object, valorPara(entry.getValue(), field.getGenericType(), field.getType(), dondeKey));
                }
                // Keys with no property are ignored.
            } catch (DatabaseException e) {
                throw e;
            } catch (Exception e) {
                throw new DatabaseException("No se pudo asignar " + dondeKey + " en " + clazz.getName(), e);
            }
        }
        return object;
    }

    /**
     * A JSON null leaves a primitive property at its default.
     */
    private static Object valorPara(JsonElement json, Type type, Class<?> raw, String donde) {
        Object valor = convertir(json, type, donde);
        if (valor == null && raw.isPrimitive()) {
            if (raw == boolean.class) {
                return false;
            }
            if (raw == int.class) {
                return 0;
            }
            if (raw == long.class) {
                return 0L;
            }
            if (raw == double.class) {
                return 0d;
            }
            if (raw == float.class) {
                return 0f;
            }
        }
        return valor;
    }

    private static Method setter(Class<?> clazz, String key) {
        if (key.isEmpty()) {
            return null;
        }
        String name = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
        for (Method method : clazz.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == 1
                    && !Modifier.isStatic(method.getModifiers())
                    && !method.isAnnotationPresent(Exclude.class)) {
                return method;
            }
        }
        return null;
    }

    private static Field campo(Class<?> clazz, String key) {
        for (Field field : clazz.getFields()) {
            int modifiers = field.getModifiers();
            if (field.getName().equals(key) && !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                    && !Modifier.isFinal(modifiers) && !field.isAnnotationPresent(Exclude.class)) {
                return field;
            }
        }
        return null;
    }
}
