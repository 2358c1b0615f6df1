package br.com.lannevio.util;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Iterator;

/**
 * Leitura das respostas JSON do guia médico (org.json) para os TOs.
 */
public class JSONUtils {

    private JSONUtils() {
    }

    /**
     * Copia cada chave do JSON para o campo de mesmo nome do objeto (também os herdados),
     * convertendo o valor para o tipo do campo. Chaves sem campo são ignoradas; null JSON deixa o
     * campo null (ou o valor padrão, se primitivo).
     */
    public static void parseJsonObjectToObject(JSONObject jsonObject, Object objeto) {
        Iterator<String> chaves = jsonObject.keys();
        while (chaves.hasNext()) {
            String chave = chaves.next();
            Field campo = findField(objeto.getClass(), chave);
            if (campo == null) {
                continue;
            }
            Object valor = jsonObject.opt(chave);
            if (valor == JSONObject.NULL) {
                valor = null;
            }
            try {
                campo.setAccessible(true);
                Object convertido = converte(valor, campo.getType());
                if (convertido != null || !campo.getType().isPrimitive()) {
                    campo.set(objeto, convertido);
                }
            } catch (IllegalAccessException | NumberFormatException e) {
                LogHelper.log(e);
            }
        }
    }

    private static Field findField(Class<?> classe, String nome) {
        for (Class<?> c = classe; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field campo = c.getDeclaredField(nome);
                if (!Modifier.isStatic(campo.getModifiers()) && !Modifier.isFinal(campo.getModifiers())) {
                    return campo;
                }
                return null;
            } catch (NoSuchFieldException e) {
                // procura na superclasse
            }
        }
        return null;
    }

    private static Object converte(Object valor, Class<?> tipo) {
        if (valor == null) {
            return null;
        }
        if (tipo == String.class) {
            return valor.toString();
        }
        if (tipo.isInstance(valor)) {
            return valor;
        }
        String texto = valor.toString().trim();
        if (tipo == int.class || tipo == Integer.class) {
            return valor instanceof Number ? ((Number) valor).intValue() : Integer.valueOf(texto);
        }
        if (tipo == long.class || tipo == Long.class) {
            return valor instanceof Number ? ((Number) valor).longValue() : Long.valueOf(texto);
        }
        if (tipo == double.class || tipo == Double.class) {
            return valor instanceof Number ? ((Number) valor).doubleValue() : Double.valueOf(texto);
        }
        if (tipo == float.class || tipo == Float.class) {
            return valor instanceof Number ? ((Number) valor).floatValue() : Float.valueOf(texto);
        }
        if (tipo == boolean.class || tipo == Boolean.class) {
            return "true".equalsIgnoreCase(texto) || "1".equals(texto);
        }
        // Tipo sem conversão (objeto/array JSON num campo de outro tipo): mantém o campo.
        return null;
    }
}
