package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.exception.BmobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Bmob SDK's entry point and its cloud database, which cannot be had here: the
 * rows live in in-process tables that belong to the application that initialized them. Answers
 * reach the listeners on the main thread, as the SDK's do; without an application id every call
 * answers with a BmobException.
 */
public class Bmob {

    private static Context sApplication;
    private static String sApplicationId;
    private static final Map<String, List<Map<String, Object>>> sTables = new HashMap<>();

    public static void initialize(Context context, String applicationId) {
        if (sApplication != context.getApplicationContext()) {
            sApplication = context.getApplicationContext();
            sTables.clear();
        }
        sApplicationId = applicationId;
    }

    static BmobException check() {
        if (sApplicationId == null || sApplicationId.trim().isEmpty()) {
            return new BmobException("Bmob is not initialized with an application id");
        }
        return null;
    }

    static List<Map<String, Object>> table(String tableName) {
        List<Map<String, Object>> table = sTables.get(tableName);
        if (table == null) {
            table = new ArrayList<>();
            sTables.put(tableName, table);
        }
        return table;
    }

    static void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
