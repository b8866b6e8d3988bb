package com.valvizo.sql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Maintains a group of parameters joined by an operator
 */
public class ParameterGroup {
    /**
     * The group holds QueryParameter or nested ParameterGroup objects, joined by this operator.
     */
    private String operator = "AND";
    private List<Object> parameters = new ArrayList<Object>();

    public ParameterGroup() {
    }

    public ParameterGroup(String operator) {
        this.operator = operator;
    }

    /**
     * Creates a parameter group of two parameters
     *
     * @param param1   first parameter
     * @param operator operator joining the parameters
     * @param param2   second parameter
     */
    public ParameterGroup(QueryParameter param1, String operator, QueryParameter param2) {
        this.operator = operator;
        this.parameters.add(param1);
        this.parameters.add(param2);
    }

    /**
     * Creates a parameter group
     *
     * @param operator operator joining the parameters
     * @param params   parameters to add to group
     */
    public ParameterGroup(String operator, QueryParameter... params) {
        // Varargs keep insertion order. Passing an explicit null array throws.
        this.operator = operator;
        for (QueryParameter qp : params)
            this.parameters.add(qp);
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void addParameter(QueryParameter param) {
        parameters.add(param);
    }

    public void addParameter(ParameterGroup param) {
        parameters.add(param);
    }

    public void removeParameter(QueryParameter param) {
        // Removes only the first equal occurrence; a nested group cannot be removed this way.
        parameters.remove(param);
    }

    public List<Object> getParameters() {
        // Read-only view over the live list, so it reflects later additions.
        return Collections.unmodifiableList(parameters);
    }
}
