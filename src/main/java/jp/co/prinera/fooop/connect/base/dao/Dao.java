/*
 * Runs blocking SQLite operations through the com.zalsavel.db DatabaseModel API, building a fresh
 * model instance by reflection for every call. A false or null result from the library becomes a
 * DaoException with SQLITE_ERROR, and reflection failures become OTHER_ERROR. The request classes
 * create one Dao per operation and call beginTransaction, the data methods, and then commit or
 * rollback on it in that order. When a database path is given, every model this Dao builds,
 * including the one used for transaction control, is constructed with that path.
 */
package jp.co.prinera.fooop.connect.base.dao;

import com.zalsavel.db.DatabaseModel;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * データベースに対するクエリを行う汎用DAOクラス<br />
 * 呼び出し元のスレッドをブロッキングする<br />
 * AbstractDaoを利用することで、このDAOをラップした非同期処理に変換できる<br />
 */
public class Dao {

    private static final String TAG = Dao.class.getSimpleName();

    /**
     * Error categories carried by DaoException; this class raises SQLITE_ERROR for failed library
     * calls and OTHER_ERROR when newInstance fails.
     */
    public static enum Code {
        /** SQLite系エラー */
        SQLITE_ERROR,
        /** レコードがない */
        NO_RECORD,
        /** キャンセルによる中止 */
        CANCELED,
        /** その他 */
        OTHER_ERROR;
    }

    /**
     * Null means models are created with their no-argument constructor.
     */
    private String mDbPath = null;

    public Dao(String dbPath) {
        mDbPath = dbPath;
    }

    /**
     * 条件に一致するモデルを取得する。条件がすべてnullの場合は全件取得する
     *
     * @param <T>
     * @param clazz
     * @param whereString
     * @param params
     * @param order
     * @param limit
     * @throws DaoException
     */
    public <T extends DatabaseModel> List<T> find(Class<T> clazz, String whereString,
            String[] params, String order,
            String limit) throws DaoException {
        // A new instance of clazz serves as the entry point for the query calls below.
        T model = newInstance(clazz);
        List<T> rs;
        // With no selection, order or limit the whole table is read through findAll, and params
        // are ignored in that branch.
        if (whereString == null && order == null && order == null && limit == null) {
            rs = model.findAll();
        } else {
            rs = model.queryAllWithSQL(whereString, params, order, limit);
        }
        // Only a null list counts as failure; an empty list is returned as is, so zero rows is a
        // success.
        if (rs == null) {
            throw new DaoException(Code.SQLITE_ERROR);
        }
        return rs;
    }

    /**
     * 新規追加の場合はInsert、既存に存在する場合はUpdateを行う
     *
     * @param <T>
     * @param model
     * @throws DaoException
     */
    public <T extends DatabaseModel> void replace(T model) throws DaoException {
        // updateInsert reports failure as false, which is turned into SQLITE_ERROR.
        boolean ret = model.updateInsert();
        if (ret == false) {
            throw new DaoException(Code.SQLITE_ERROR);
        }
    }

    /**
     * @param <T>
     * @param model
     * @throws DaoException
     */
    public <T extends DatabaseModel> void delete(T model) throws DaoException {
        boolean ret = model.delete();
        if (ret == false) {
            throw new DaoException(Code.SQLITE_ERROR);
        }
    }

    /**
     * @param <T>
     * @param clazz
     * @throws DaoException
     */
    public <T extends DatabaseModel> void deleteAll(Class<T> clazz) throws DaoException {
        T model = newInstance(clazz);
        // Works on a new instance, so it clears clazz's table rather than anything tied to a
        // particular model.
        boolean ret = model.deleteAll();
        if (ret == false) {
            throw new DaoException(Code.SQLITE_ERROR);
        }
    }

    /**
     * @param <T>
     * @param clazz
     * @param rawQuery
     * @param params
     * @throws DaoException
     */
    public <T extends DatabaseModel> void execRawQuery(Class<T> clazz, String rawQuery,
            String... params)
            throws DaoException {
        T model = newInstance(clazz);
        // The rawQuery text is run as given, with params bound to its placeholders.
        boolean ret = model.exec(rawQuery, params);
        if (ret == false) {
            throw new DaoException(Code.SQLITE_ERROR);
        }
    }

    /**
     * トランザクション開始<br >
     *
     * @throws DaoException
     */
    public void beginTransaction() throws DaoException {
        // Transaction control goes through a plain DatabaseModel built the same way as the table
        // models, with mDbPath when one is set.
        DatabaseModel model = newInstance(DatabaseModel.class);
        boolean ret = model.beginTransaction();
        if (ret == false) {
            throw new DaoException(Code.SQLITE_ERROR);
        }
    }

    /**
     * コミット <br>
     *
     * @throws DaoException
     */
    public void commit() throws DaoException {
        DatabaseModel model = newInstance(DatabaseModel.class);
        boolean ret = model.commit();
        if (ret == false) {
            throw new DaoException(Code.SQLITE_ERROR);
        }
    }

    /**
     * ロールバック（変更を行っていたのならキャンセルする）<br>
     *
     * @throws DaoException
     */
    public void rollback() throws DaoException {
        DatabaseModel model = newInstance(DatabaseModel.class);
        boolean ret = model.rollback();
        if (ret == false) {
            throw new DaoException(Code.SQLITE_ERROR);
        }
    }

    /**
     * Uses the no-argument constructor, or a single String constructor given mDbPath; each of the
     * four reflection failures becomes OTHER_ERROR without the original exception attached.
     */
    private <T extends DatabaseModel> T newInstance(Class<T> clazz) throws DaoException {
        try {
            T model;
            if (mDbPath == null) {
                model = clazz.newInstance();
            } else {
                // With a path set, each model class must declare a public constructor taking
                // String, since getConstructor finds only public ones.
                Constructor<T> ctr = clazz.getConstructor(String.class);
                model = ctr.newInstance(mDbPath);
            }
            return model;
        } catch (IllegalAccessException e) {
            throw new DaoException(Code.OTHER_ERROR);
        } catch (InstantiationException e) {
            throw new DaoException(Code.OTHER_ERROR);
        } catch (NoSuchMethodException e) {
            throw new DaoException(Code.OTHER_ERROR);
        } catch (InvocationTargetException e) {
            throw new DaoException(Code.OTHER_ERROR);
        }
    }

}
