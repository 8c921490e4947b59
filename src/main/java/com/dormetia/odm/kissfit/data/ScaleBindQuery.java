/*
 * Supplies the WHERE and ORDER BY part for queries built by DataAccess, chosen by getMode() and
 * using the values from getData(). Modes 2, 3 and 4 order by c_31. Any mode without a case returns
 * null.
 */
package com.dormetia.odm.kissfit.data;

import android.content.Context;

import com.dormetia.odm.kissfit.db.DataAccess;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;

import java.sql.SQLException;

public class ScaleBindQuery extends DataAccess {

    public ScaleBindQuery(Context _context) {
        super(_context);
    }

    public ScaleBindQuery(Context _context, int flag, Object[] data) {
        super(_context, flag, data);
    }

    public ScaleBindQuery(Context _context, boolean isNeedListen) {
        super(_context, isNeedListen);
    }

    @Override
    public <T> StatementBuilder<T, ?> queryBuilder(StatementBuilder<T, ?> builder) throws SQLException {
        switch (getMode()) {
            case 1:
                // data[0] is matched to c_13 and data[1] to c_01; mode 5 takes them in the
                // opposite order.
                builder.where().eq("c_13", getData()[0]).and().eq("c_01", getData()[1]);
                break;
            case 2:
            // limit and orderBy exist only on QueryBuilder, so these modes need a query builder;
            // any other builder type throws a ClassCastException.
            case 3:
                ((QueryBuilder) builder).where().eq("c_01", getData()[0]);
                ((QueryBuilder) builder).limit(1).orderBy("c_31", false);
                break;
            case 4:
                ((QueryBuilder) builder).where().eq("c_01", getData()[0]);
                ((QueryBuilder) builder).orderBy("c_31", true);
                break;
            case 5:
                builder.where().eq("c_01", getData()[0]).and().eq("c_13", getData()[1]);
                break;
            default:
                // Any mode other than 1 to 5 returns a null builder.
                builder = null;
                break;
        }
        return builder;
    }
}
