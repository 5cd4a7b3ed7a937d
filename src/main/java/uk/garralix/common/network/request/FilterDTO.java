/*
 * Describes one search condition as a field name, an OperatorType and a value. SearchDTO collects
 * these through addFilter, and each setter returns this.
 */
package uk.garralix.common.network.request;

import uk.garralix.common.enums.OperatorType;

public class FilterDTO {

    private String field;
    private OperatorType operator;
    /**
     * The value is a string whatever the type of the field it is compared against.
     */
    private String value;

    public String getField() {
        return field;
    }

    public FilterDTO setField(String field) {
        this.field = field;
        return this;
    }

    public String getValue() {
        return value;
    }

    public FilterDTO setValue(String value) {
        this.value = value;
        return this;
    }

    public OperatorType getOperator() {
        return operator;
    }

    public FilterDTO setOperator(OperatorType operator) {
        this.operator = operator;
        return this;
    }
}
