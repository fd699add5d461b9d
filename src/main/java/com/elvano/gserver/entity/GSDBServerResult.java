package com.elvano.gserver.entity;

import com.elvano.pushUtils.db.annotation.Column;
import com.elvano.pushUtils.db.annotation.Id;
import com.elvano.pushUtils.db.annotation.Table;

/**
 * A cached server-list answer, keyed by the md5 of the query that fetched it; saving another
 * result for the same md5 replaces it.
 */
@Table(name = "gs_server_result")
public class GSDBServerResult {

    /**
     * The md5 string is the primary key, so each query has at most one row.
     */
    @Id
    @Column(column = "query_md5")
    private String queryMd5;
    @Column(column = "result")
    private String result;

    /**
     * Leaves both fields null.
     */
    public GSDBServerResult() {
    }

    public GSDBServerResult(String queryMd5, String result) {
        this.queryMd5 = queryMd5;
        this.result = result;
    }

    /**
     * Only result has a getter. The key is reachable only through the constructor.
     */
    public String getResult() {
        return result;
    }
}
