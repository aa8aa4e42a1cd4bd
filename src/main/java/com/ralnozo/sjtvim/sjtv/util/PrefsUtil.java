package com.ralnozo.sjtvim.sjtv.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrefsUtil {
    /**
     * 保存用户数据
     */
    public static void saveUserPref(Context context, String key, Object value) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("sjtv_data_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Bitmap) {
            editor.putString(key, value.toString());
        }
        EditorCommitter.applyOrCommit(editor);
    }

    /**
     * 保存应用数据
     */
    public static void saveAppPref(Context context, String key, Object value) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("sjtv_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Bitmap) {
            editor.putString(key, value.toString());
        }
        EditorCommitter.applyOrCommit(editor);
    }
    /**
     * 读取用户数据
     */
    public static Object getUserPref(Context context, String key, Object defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(
                "sjtv_data_user", Context.MODE_PRIVATE);
        if (defaultValue instanceof String) {
            return preferences.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return preferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return preferences.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return preferences.getLong(key, (Long) defaultValue);
        } else {
            return null;
        }
    }

    /**
     * 读取应用数据
     */
    public static Object getAppPref(Context context, String key, Object defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(
                "sjtv_data", Context.MODE_PRIVATE);
        if (defaultValue instanceof String) {
            return preferences.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return preferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return preferences.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return preferences.getLong(key, (Long) defaultValue);
        } else {
            return null;
        }
    }

    public static void removeAppPref(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(
                "sjtv_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        EditorCommitter.applyOrCommit(editor);
    }

    public static void clearUserPrefs(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "sjtv_data_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        EditorCommitter.applyOrCommit(editor);
    }

    private static class EditorCommitter {
        private static final Method applyMethod = loadApplyMethod();

        private static Method loadApplyMethod() {
            try {
                final Class<?> cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException nsme) {
            }
            return null;
        }

        public static void applyOrCommit(final SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null)
                    applyMethod.invoke(editor);
                else
                    editor.commit();
                return;
            } catch (final IllegalArgumentException iae) {
            } catch (final IllegalAccessException iae) {
            } catch (final InvocationTargetException ite) {
            }
            editor.commit();
        }
    }
}
