package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Bmob SDK's query over the in-process tables of {@link Bmob}: equality filters,
 * one order ("field" or "-field") and a limit; the rows are built as the listener's type.
 */
public class BmobQuery<T> {

    private final String tableName;
    private final Map<String, Object> where = new LinkedHashMap<>();
    private String order;
    /**
     * With no setLimit every matching row is returned, unlike the Bmob SDK, whose queries give 10
     * rows by default.
     */
    private int limit = Integer.MAX_VALUE;

    public BmobQuery(String tableName) {
        this.tableName = tableName;
    }

    public void addWhereEqualTo(String key, Object value) {
        where.put(key, value);
    }

    public void order(String order) {
        this.order = order;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    @SuppressWarnings("unchecked")
    public void findObjects(final FindListener<T> listener) {
        BmobException e = Bmob.check();
        final List<T> found = new ArrayList<>();
        if (e == null) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> row : Bmob.table(tableName)) {
                if (matches(row)) {
                    rows.add(row);
                }
            }
            if (order != null) {
                // A comma-separated order is taken as one field name here, unlike the Bmob SDK,
                // which sorts by each listed field in turn.
                final String field = order.replaceFirst("^-", "");
                Collections.sort(rows, Comparator.comparing(row -> (Comparable<Object>) row.get(field),
                        Comparator.nullsFirst(Comparator.<Comparable<Object>>naturalOrder())));
                if (order.startsWith("-")) {
                    Collections.reverse(rows);
                }
            }
            Class<T> type = (Class<T>) ((ParameterizedType) listener.getClass().getGenericSuperclass())
                    .getActualTypeArguments()[0];
            try {
                for (Map<String, Object> row : rows.subList(0, Math.min(limit, rows.size()))) {
                    found.add(BmobObject.fromColumns(type, row));
                }
            } catch (ReflectiveOperationException ex) {
                e = new BmobException(ex.toString());
            }
        }
        final BmobException error = e;
        Bmob.answer(() -> listener.done(error == null ? found : null, error));
    }

    private boolean matches(Map<String, Object> row) {
        for (Map.Entry<String, Object> condition : where.entrySet()) {
            if (!condition.getValue().equals(row.get(condition.getKey()))) {
                return false;
            }
        }
        return true;
    }
}
