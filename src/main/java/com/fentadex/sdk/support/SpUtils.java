/*
 * Reads and writes single SharedPreferences values, either in the private file "epay_data" or in a
 * named file. A read picks the typed getter from the runtime type of the default value. A write
 * picks the typed putter from the value's type and stores any other type as its toString(). Writes
 * go through EditorApplier, which uses apply() when Editor has it and commit() otherwise.
 */
package com.fentadex.sdk.support;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * SharedPreferences工具类
 */
public final class SpUtils {


  /**
   * 从缺省文件取数据
   * @param context 上下文
   * @param key key
   * @param dV 默认值
   * @return 存储的值或者默认值
   */
  public final static Object getValue(Context context, String key, final Object dV) {
    return SpUtils.getValueInFile(context, "epay_data", key, dV);
  }


  /**
   * 从指定文件取数据
   * @param context 上下文
   * @param fileName 文件名
   * @param key key
   * @param dV 默认值
   * @return 存储的值或者默认值
   */
  public final static Object getValueInFile(Context context, String fileName, String key, final Object dV) {
    // A default of any other type, including null, returns null, so a caller who casts the result
    // must pass a default of the stored type.
    Object result = null;
    SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    // If the key already holds a different type, the SharedPreferences getter throws
    // ClassCastException.
    if (dV instanceof String) {
      result = sp.getString(key, (String) dV);
    } else if (dV instanceof Integer) {
      result = sp.getInt(key, (Integer) dV);
    } else if (dV instanceof Boolean) {
      result = sp.getBoolean(key, (Boolean) dV);
    } else if (dV instanceof Float) {
      result = sp.getFloat(key, (Float) dV);
    } else if (dV instanceof Long) {
      result = sp.getLong(key, (Long) dV);
    }
    return result;
  }

  public final static void putValue(Context context, String key, final Object value) {
    SpUtils.putValueInFile(context, "epay_data", key, value);
  }

  public final static void putValueInFile(Context context, String fileName, String key, final Object value) {
    SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();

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
    } else {
      // Any other type is stored as its string form, so reading it back needs a String default. A
      // null value throws NullPointerException here.
      editor.putString(key, value.toString());
    }
    EditorApplier.applyEditor(editor);
  }


  private static class EditorApplier {
    /**
     * Looked up once, when the class loads; it is null when Editor has no apply().
     */
    private static final Method APPLY_METHOD = findApplyMethod();

    private static Method findApplyMethod() {
      try {
        return SharedPreferences.Editor.class.getMethod("apply");
      } catch (NoSuchMethodException unused) {

      }
      return null;
    }

    /**
     * apply() writes to disk asynchronously. When the method is missing or the reflective call
     * fails, commit() writes synchronously instead.
     */
    public static void applyEditor(SharedPreferences.Editor editor) {
      try {
        if (APPLY_METHOD != null) {
          APPLY_METHOD.invoke(editor);
          return;
        }
      } catch (IllegalArgumentException e) {
      } catch (IllegalAccessException e) {
      } catch (InvocationTargetException e) {
      }
      editor.commit();
    }
  }


}
