/*
 * Lists twelve filter operators, covering comparison, range, pattern, membership and null checks.
 */
package uk.garralix.common.enums;

public enum OperatorType {
    EQ, NE, GE, BETWEEN, GT, ILIKE, LE, LT, LIKE, IN, IS_NULL, IS_NOT_NULL;
}
