// Part of the stand-in for the app's backend server (not served here): a small JSON reader and writer
// on the JDK alone. Objects become LinkedHashMap<String, Object> (key order kept), arrays ArrayList<Object>,
// numbers BigDecimal, and true/false/null Boolean/null.
package stubs.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

    private final String text;
    private int pos;

    private Json(String text) {
        this.text = text;
    }

    static Object parse(String text) {
        Json json = new Json(text);
        json.blancos();
        if (json.pos >= text.length()) {
            return null;
        }
        Object value = json.valor();
        json.blancos();
        if (json.pos != text.length()) {
            throw json.error("texto de más tras el valor");
        }
        return value;
    }

    static String write(Object value) {
        StringBuilder sb = new StringBuilder();
        escribir(sb, value);
        return sb.toString();
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException("JSON no válido (" + message + ") en la posición " + pos);
    }

    private void blancos() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private Object valor() {
        if (pos >= text.length()) {
            throw error("fin inesperado");
        }
        char c = text.charAt(pos);
        switch (c) {
            case '{':
                return objeto();
            case '[':
                return array();
            case '"':
                return cadena();
            case 't':
                return literal("true", Boolean.TRUE);
            case 'f':
                return literal("false", Boolean.FALSE);
            case 'n':
                return literal("null", null);
            default:
                return numero();
        }
    }

    private Object literal(String word, Object value) {
        if (!text.startsWith(word, pos)) {
            throw error("se esperaba " + word);
        }
        pos += word.length();
        return value;
    }

    private Map<String, Object> objeto() {
        Map<String, Object> map = new LinkedHashMap<>();
        pos++;
        blancos();
        if (pos < text.length() && text.charAt(pos) == '}') {
            pos++;
            return map;
        }
        while (true) {
            blancos();
            if (pos >= text.length() || text.charAt(pos) != '"') {
                throw error("se esperaba una clave");
            }
            String key = cadena();
            blancos();
            if (pos >= text.length() || text.charAt(pos) != ':') {
                throw error("se esperaba ':'");
            }
            pos++;
            blancos();
            map.put(key, valor());
            blancos();
            if (pos >= text.length()) {
                throw error("objeto sin cerrar");
            }
            char c = text.charAt(pos++);
            if (c == '}') {
                return map;
            }
            if (c != ',') {
                throw error("se esperaba ',' o '}'");
            }
        }
    }

    private List<Object> array() {
        List<Object> list = new ArrayList<>();
        pos++;
        blancos();
        if (pos < text.length() && text.charAt(pos) == ']') {
            pos++;
            return list;
        }
        while (true) {
            blancos();
            list.add(valor());
            blancos();
            if (pos >= text.length()) {
                throw error("lista sin cerrar");
            }
            char c = text.charAt(pos++);
            if (c == ']') {
                return list;
            }
            if (c != ',') {
                throw error("se esperaba ',' o ']'");
            }
        }
    }

    private String cadena() {
        StringBuilder sb = new StringBuilder();
        pos++;
        while (true) {
            if (pos >= text.length()) {
                throw error("cadena sin cerrar");
            }
            char c = text.charAt(pos++);
            if (c == '"') {
                return sb.toString();
            }
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            if (pos >= text.length()) {
                throw error("escape sin terminar");
            }
            char e = text.charAt(pos++);
            switch (e) {
                case '"': sb.append('"'); break;
                case '\\': sb.append('\\'); break;
                case '/': sb.append('/'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'u':
                    if (pos + 4 > text.length()) {
                        throw error("escape \\u incompleto");
                    }
                    sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                    pos += 4;
                    break;
                default:
                    throw error("escape desconocido \\" + e);
            }
        }
    }

    private BigDecimal numero() {
        int start = pos;
        while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
            pos++;
        }
        if (start == pos) {
            throw error("valor inesperado '" + text.charAt(pos) + "'");
        }
        try {
            return new BigDecimal(text.substring(start, pos));
        } catch (NumberFormatException e) {
            throw error("número mal formado");
        }
    }

    private static void escribir(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof String) {
            escribirCadena(sb, (String) value);
        } else if (value instanceof BigDecimal) {
            sb.append(((BigDecimal) value).toString());
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                escribirCadena(sb, String.valueOf(entry.getKey()));
                sb.append(':');
                escribir(sb, entry.getValue());
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object item : (List<?>) value) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                escribir(sb, item);
            }
            sb.append(']');
        } else {
            throw new IllegalArgumentException("Tipo no admitido en JSON: " + value.getClass());
        }
    }

    private static void escribirCadena(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }
}
