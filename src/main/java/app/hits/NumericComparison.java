/*
 * Compares two values as numbers for the expression language, choosing the comparison by id, and
 * returns the answer as a BooleanValue.
 */
package app.hits;

import app.config.TaggedValue;

import common.Assert;

public final class NumericComparison extends Builtin {
    public final int id;

    public NumericComparison(int i) {
        this.id = i;
    }

    @Override
    public final Value execute(TaggedValue taggedValue, Value... valueArr) {
        double right;
        boolean result;
        double left;
        // Takes exactly two operands; each goes through ValueUtils.toNumber, and a conversion that
        // throws IllegalArgumentException yields false rather than an error.
        Assert.checkArgument(valueArr.length == 2);
        try {
            double number = ValueUtils.toNumber(valueArr[0]);
            right = ValueUtils.toNumber(valueArr[1]);
            left = number;
        } catch (IllegalArgumentException e) {
            Object instance = BooleanValue.instance;
            return new BooleanValue(Boolean.FALSE);
        }
        boolean matches = false;
        // NaN on either side yields false for every id.
        if (Double.isNaN(left) || Double.isNaN(right)) {
            Object instance = BooleanValue.instance;
            return new BooleanValue(false);
        }
        Object instance = BooleanValue.instance;
        // 0: >=, 1: >, 2: <=, otherwise <
        switch (this.id) {
            case 0:
                if (left >= right) {
                    matches = true;
                }
                result = matches;
                break;
            case 1:
                if (left > right) {
                    matches = true;
                }
                result = matches;
                break;
            case 2:
                if (left <= right) {
                    matches = true;
                }
                result = matches;
                break;
            default:
                if (left < right) {
                    matches = true;
                }
                result = matches;
                break;
        }
        return new BooleanValue(Boolean.valueOf(result));
    }
}
