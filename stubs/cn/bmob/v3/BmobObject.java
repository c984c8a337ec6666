package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Bmob SDK's row: its fields are the row's columns, saved into and updated in the
 * in-process tables of {@link Bmob}.
 */
public class BmobObject implements Serializable {

    private String objectId;
    private String createdAt;
    private String updatedAt;
    /**
     * With no setTableName the row goes into a table under a null name, unlike the Bmob SDK, which
     * then uses the class's simple name.
     */
    private transient String tableName;

    public String getObjectId() {
        return objectId;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void save(final SaveListener<String> listener) {
        final BmobException e = Bmob.check();
        if (e == null) {
            objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
            createdAt = updatedAt = now();
            Bmob.table(tableName).add(columns(this));
        }
        Bmob.answer(() -> listener.done(e == null ? objectId : null, e));
    }

    /**
     * Writes the non-null fields of this object into the row objectId.
     */
    public void update(String objectId, final UpdateListener listener) {
        BmobException e = Bmob.check();
        if (e == null) {
            e = new BmobException("object not found: " + objectId);
            for (Map<String, Object> row : Bmob.table(tableName)) {
                if (objectId.equals(row.get("objectId"))) {
                    Map<String, Object> changes = columns(this);
                    changes.remove("objectId");
                    changes.remove("createdAt");
                    row.putAll(changes);
                    row.put("updatedAt", now());
                    e = null;
                }
            }
        }
        final BmobException error = e;
        Bmob.answer(() -> listener.done(error));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static List<Field> fields(Class<?> type, List<Field> fields) {
        for (Field field : type.getDeclaredFields()) {
            if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return type == BmobObject.class ? fields : fields(type.getSuperclass(), fields);
    }

    static Map<String, Object> columns(BmobObject object) {
        Map<String, Object> columns = new LinkedHashMap<>();
        try {
            for (Field field : fields(object.getClass(), new ArrayList<Field>())) {
                if (field.get(object) != null) {
                    columns.put(field.getName(), field.get(object));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return columns;
    }

    static <T> T fromColumns(Class<T> type, Map<String, Object> columns) throws ReflectiveOperationException {
        T object = type.newInstance();
        for (Field field : fields(type, new ArrayList<Field>())) {
            field.set(object, columns.get(field.getName()));
        }
        return object;
    }
}
