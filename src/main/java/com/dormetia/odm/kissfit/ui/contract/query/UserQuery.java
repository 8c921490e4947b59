/*
 * Supplies per-mode filters for user rows: the mode and argument array given to the two-argument
 * constructor decide which where clause queryBuilder adds, while the presenters use the
 * no-argument form for create and update calls.
 */
package com.dormetia.odm.kissfit.ui.contract.query;

import com.dormetia.odm.kissfit.MainApplication;
import com.dormetia.odm.kissfit.db.DataAccess;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;

import java.sql.SQLException;

public class UserQuery extends DataAccess {

    public UserQuery() {
        super(MainApplication.mContext);
    }
    /**
     * @param mode selects the statement built in {@link #queryBuilder}
     * @param data arguments of that statement
     */
    public UserQuery(int mode, Object[] data) {
        super(MainApplication.mContext, mode, data);
    }

    @Override
    public <T> StatementBuilder<T, ?> queryBuilder(StatementBuilder<T, ?> qb) throws SQLException {
        // Modes 0 and 1 both match c-02 against getData()[0]; any mode outside 0 to 2 returns qb
        // with no filter added.
        switch (getMode()) {
            case 0:
                qb.where()
                        .eq("c-02", getData() [0]);
                break;
            case 1:
                qb.where()
                        .eq("c-02", getData() [0]);
                break;
            case 2:
                // The cast means mode 2 works only with a query builder; any other statement
                // builder fails here with a ClassCastException.
                QueryBuilder queryBuilder = (QueryBuilder) qb;
                qb.where().eq("c-11",0)
                        .and()
                        .eq("c-28",getData()[0]).or().eq("c-02",getData()[0]);
                queryBuilder.orderBy("c-38", true);
                qb =queryBuilder;
                break;
        }
        return qb;
    }

}
