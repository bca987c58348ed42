/*
 * Maps the current cursor row onto a new instance of the given class, handing each column's value,
 * read as a string, to BeanUtil under the column's name. Any exception, including a failed
 * newInstance, is rethrown as a RuntimeException naming the class.
 */
package com.melsanor.lib.db.query;

import android.database.Cursor;

import com.melsanor.lib.db.QueryResultHandler;
import com.melsanor.lib.util.BeanUtil;

public class ObjectQuery implements QueryResultHandler<Object> {

    private Class<?> cls = null;

    public ObjectQuery(Class<?> cls) {
        this.cls = cls;
    }

    @Override
    public Object handle(Cursor cursor, int numOfCols) {
        Object obj = null;
        try {
            obj = cls.newInstance();
            // The cursor's full column count is used, so numOfCols has no effect here.
            int nColumnCount = cursor.getColumnCount();
            for (int i = 0; i < nColumnCount; ++i) {
                String sColumnName = cursor.getColumnName(i);
                BeanUtil.SetValueByField(obj, sColumnName, cursor.getString(i));
            }
        } catch (Exception e) {
            throw new RuntimeException("无法把记录转换为" + cls.getName(), e);
        }
        return obj;
    }

}
