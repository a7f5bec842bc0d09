package kd.bos.mservice.form;

import kd.bos.algo.DataSet;

public class Query {

    public DataSet query(String formId, String fields, String filter, String orderBy, int top) {
        throw new UnsupportedOperationException("query");
    }
}
