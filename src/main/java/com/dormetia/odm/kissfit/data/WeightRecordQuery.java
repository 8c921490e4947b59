/*
 * Supplies the filter for weight-record queries built by DataAccess, chosen by getMode(). Every
 * handled mode matches c_02 to getData()[0]. Modes 1, 2 and 3 also order by c_25, and modes 5, 6
 * and 7 add a second condition. Any other mode returns null.
 */
package com.dormetia.odm.kissfit.data;

import android.content.Context;

import com.dormetia.odm.kissfit.db.DataAccess;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;

import java.sql.SQLException;

public class WeightRecordQuery extends DataAccess {
    public WeightRecordQuery(Context _context) {
        super(_context);
    }

    public WeightRecordQuery(Context _context, int initFlag, Object[] data) {
        super(_context, initFlag, data);
    }

    @Override
    public <T> StatementBuilder<T, ?> queryBuilder(StatementBuilder<T, ?> builder) throws SQLException {
        switch (getMode()) {
            // Descending order with limit 1 returns only the row with the highest c_25.
            case 1:
                ((QueryBuilder) builder).where().eq("c_02", getData()[0]);
                ((QueryBuilder) builder).limit(1).orderBy("c_25", false);         //降序排列取第一个
                break;
            case 2:
                ((QueryBuilder) builder).where().eq("c_02", getData()[0]);
                ((QueryBuilder) builder).orderBy("c_25", true);                          //升序排列取所有
                break;
            // A half-open range: with data {id, 200, 100}, it returns rows where 100 < c_25 <=
            // 200, in ascending order.
            case 3:
                ((QueryBuilder) builder).where().eq("c_02", getData()[0]).and().le("c_25", getData()[1]).and().gt("c_25", getData()[2]);
                ((QueryBuilder) builder).orderBy("c_25", true);
                break;
            case 5:
                // Keeps only rows whose c_17 is false.
                builder.where().eq("c_02", getData()[0]).and().eq("c_17", false);
                break;
            case 6:
            // Modes 6 and 7 both return rows whose c_25 equals data[1] exactly.
            case 7:
                builder.where().eq("c_02", getData()[0]).and().eq("c_25", getData()[1]);
                break;
            default:
                // Mode 4 has no case, so it ends here together with every other unhandled mode.
                builder = null;
                break;
        }
        return builder;
    }
}
