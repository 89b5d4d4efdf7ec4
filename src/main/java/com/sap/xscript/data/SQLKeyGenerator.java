/*
 * Hands out numeric keys from a database sequence, running one query per range and serving the
 * following keys from memory. generateLongKey holds the lock on this object and returns the next
 * key from fromKey up to toKey. When that range is used up, it acquires a connection, runs a
 * dialect-specific next-value query, and starts a new range from the result. generateIntKey
 * narrows the long key. Database and schema must be set before use.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.ObjectFunction;

class SQLKeyGenerator {

    private SQLDatabaseProvider database_;

    private SQLDatabaseSchema schema_;

    private String sequence_="";

    private int batchSize_=0;

    /**
     * The next key to hand out; toKey is the exclusive end of the in-memory range.
     */
    private long fromKey=0;

    private long toKey=0;

    public int generateIntKey() {
        long key=generateLongKey();
        // Only the upper bound is checked, since sequence values below 1 never get this far.
        if(key>Integer.MAX_VALUE) {
            SQLDatabaseProvider db=getDatabase();
            throw db.getException(null, "Numeric overflow encountered during 32-bit key generation. The available key range has been exhausted.");
        }
        return (int) key;
    }

    public long generateLongKey() {
        synchronized (this) {
            // An empty range (fromKey not less than toKey) forces a database query.
            if(fromKey<toKey) {
                long key=fromKey;
                fromKey++;
                return key;
            }
            SQLDatabaseProvider db=getDatabase();
            SQLDatabaseSchema schema=getSchema();
            String sequence=getSequence();
            SQLConnectionWrapper cw=db.acquireConnection();
            try {
                CharBuffer sql=new CharBuffer();
                sql.append("select ");
                // H2 outside V1 mode uses "next value for"; other schemas use ".nextval", and HANA
                // adds "from dummy". For example, sequence s on HANA gives "select s.nextval from
                // dummy".
                if(schema.is_H2() && !schema.is_H2V1()) { // is_H2 is also true in H2V1 mode
                    sql.append("next value for ");
                    sql.append(sequence);
                }
                else {
                    sql.append(sequence);
                    sql.append(".nextval");
                }
                if(schema.is_HANA()) {
                    sql.append(" from dummy");
                }

                long key=0;
                SQLStatementWrapper ps=null;
                SQLResultSetWrapper rs=null;
                try {
                    ps=cw.prepareStatement(sql.toString());
                    rs=NullableObject.getValue(ps).executeQuery();
                    SQLResultSetWrapper resultSet=NullableObject.getValue(rs);
                    if(resultSet.next()) {
                        key=LongValue.unwrap(resultSet.getValue(1, "key", BasicType.LONG));
                    }
                }
                finally {
                    if(rs!=null)
                        rs.close();
                    if(ps!=null)
                        ps.close();
                }

                // Zero means no row came back, or the sequence returned 0; both are treated as
                // failure.
                if(key==0) {
                    throw db.getException(null, CharBuffer.join2("Key generation query didn't return a key: ", ObjectFunction.toString(sql)));
                }
                // With a batch size of 10 and a key of 100, the call returns 100 and sets fromKey
                // 101 and toKey 109, so keys 101 to 108 are served without a query. With a batch
                // size of 0 or 1, every call queries.
                this.fromKey=key+1;
                this.toKey=key+getBatchSize()-1;
                return key;
            }
            finally {
                // The connection is released even when the query or the key check throws.
                db.releaseConnection(cw);
            }
        }
    }

    public final int getBatchSize() { return batchSize_; }

    public final SQLDatabaseProvider getDatabase() {
        return CheckProperty.isDefined(this, "database", database_);
    }

    public final SQLDatabaseSchema getSchema() {
        return CheckProperty.isDefined(this, "schema", schema_);
    }

    public final String getSequence() { return sequence_; }

    public final void setBatchSize(int value) { batchSize_ = value; }

    public final void setDatabase(SQLDatabaseProvider value) {
        database_ = value;
    }

    public final void setSchema(SQLDatabaseSchema value) {
        schema_ = value;
    }

    public final void setSequence(String value) { sequence_ = value; }

}
