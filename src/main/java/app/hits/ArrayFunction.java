/*
 * Implements a table of built-in operations for a script runtime in one function object, chosen by
 * an integer index fixed when the object is built. Each call reads the `index` field and runs one
 * switch case on the runtime's `Value` types. Most cases expect an `ArrayValue` as the first
 * argument: for these `args[0]` plays the role of the receiver and later entries are the method's
 * arguments. Callback-taking cases run the `FunctionValue` through `function.invoke`, passing the
 * `taggedValue` context given to `call` along unchanged. The later indices are binary comparisons
 * and unary operators that work through `ValueUtils` coercions.
 */
package app.hits;

import android.text.TextUtils;

import app.common.Assert;
import app.config.TaggedValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * A stateless dispatcher apart from its index, so one shared instance per index, such as
 * `HAS_OWN`, can serve every call.
 */
public final class ArrayFunction extends BuiltinFunction2 {
    // Object.prototype.hasOwnProperty
    public static final ArrayFunction HAS_OWN = new ArrayFunction(0);

    /**
     * Selects the switch case in `call`. Indices 0 to 28 have their own cases, and any other value
     * falls to the loose-inequality default.
     */
    public final int index;

    /**
     * No range check is made here; an unknown index is only noticed by reaching the default case.
     */
    public ArrayFunction(int i) {
        this.index = i;
    }

    // Selects the built-in operation (array methods, comparisons, unary operators) by index.
    @Override
    public final Value call(TaggedValue taggedValue, Value... args) {
        // UNDEFINED is the default result and also a sentinel: cases 5, 6 and 7 compare arguments
        // to it by identity to tell an omitted argument from a supplied one.
        Value value = SpecialValue.UNDEFINED;
        switch (this.index) {
            // Own-property test taking (object, key); the key is coerced to a string once and
            // reused by every branch below.
            case 0: {
                Assert.check(args.length == 2);
                Value arg1 = args[0];
                Value arg2 = args[1];
                Assert.check(!ValueUtils.isAbruptCompletion(arg1));
                Assert.check(!ValueUtils.isAbruptCompletion(arg2));
                String key = ValueUtils.toStringValue(arg2);
                if (arg1 instanceof ArrayValue) {
                    // Arrays report `length` as an own property, the same as strings do below.
                    if ("length".equals(key)) {
                        return new BooleanValue(true);
                    }
                    double number = ValueUtils.toNumber(arg2);
                    // The key counts as an index only if it round-trips: "2" parses to 2 and
                    // prints back as "2", but "02" or "2.5" fail and fall through to the property
                    // map.
                    if (number == Math.floor(number) && key.equals(Integer.toString((int) number))) {
                        int intValue = (int) number;
                        if (intValue >= 0) {
                            // In-range means below the backing list size, so for an array of three
                            // elements the keys "0" to "2" match and "3" does not.
                            if (intValue < ((ArrayValue) arg1).elements.size()) {
                                return new BooleanValue(true);
                            }
                        }
                    }
                } else if (arg1 instanceof StringValue) {
                    if ("length".equals(key)) {
                        return new BooleanValue(true);
                    }
                    double number = ValueUtils.toNumber(arg2);
                    if (number == Math.floor(number) && key.equals(Integer.toString((int) number))) {
                        int intValue = (int) number;
                        if (intValue >= 0) {
                            if (intValue < ((StringValue) arg1).value.length()) {
                                return new BooleanValue(true);
                            }
                        }
                    }
                    // Strings stop here and never reach the property map, so an out-of-range or
                    // non-index key is always false for them.
                    return new BooleanValue(Boolean.FALSE);
                }
                // Arrays whose index test failed, and every other value, are answered from the
                // property map; a null map means no own properties.
                HashMap properties = arg1.properties;
                return new BooleanValue(properties != null && properties.containsKey(key));
            }

            // Builds a new array from the elements of the first array followed by the later
            // arguments. For example, ([1], [2, 3], 4) gives [1, 2, 3, 4].
            case 1: {
                Assert.check(args.length > 0);
                final Value first = args[0];
                Assert.check(first instanceof ArrayValue);
                final ArrayList<Value> concatenated = new ArrayList<Value>();
                for (Value arg : ((ArrayValue) first).elements) {
                    concatenated.add(arg);
                }
                // Array arguments are flattened one level and any other value is appended as a
                // single element; the input arrays are not modified.
                for (int k = 1; k < args.length; k++) {
                    final Value item = args[k];
                    if (item instanceof ArrayValue) {
                        for (Value arg : ((ArrayValue) item).elements) {
                            concatenated.add(arg);
                        }
                    } else {
                        concatenated.add(item);
                    }
                }
                return new ArrayValue(concatenated);
            }

            // Every-test: stops at the first element whose callback result is falsy; an empty
            // array yields true.
            case 2: {
                Assert.check(args.length == 2);
                Assert.check(args[0] instanceof ArrayValue);
                Assert.check(args[1] instanceof FunctionValue);
                final ArrayValue array = (ArrayValue) args[0];
                final FunctionValue callback = (FunctionValue) args[1];
                ArrayList<Value> elements = array.elements;
                int size = elements.size();
                boolean allMatch = true;
                // The size captured before the loop keeps elements appended by the callback from
                // being visited, and the live size check stops the loop if the callback shrinks
                // the array.
                for (int k = 0; allMatch && k < size && k < array.elements.size(); ++k) {
                    // Absent slots are skipped without calling the callback, so they cannot make
                    // the result false.
                    if (array.isPresent(k)) {
                        allMatch = ValueUtils.toBoolean(callback.function.invoke(taggedValue, elements.get(k), new NumberValue((double) k), array));
                    }
                }
                return new BooleanValue(allMatch);
            }
            // Filter: the result keeps, in their original order, the present elements whose
            // callback result is truthy.
            case 3: {
                Assert.check(args.length == 2);
                Assert.check(args[0] instanceof ArrayValue);
                Assert.check(args[1] instanceof FunctionValue);
                final ArrayValue array = (ArrayValue) args[0];
                final FunctionValue callback = (FunctionValue) args[1];
                ArrayList<Value> elements = array.elements;
                final int size = elements.size();
                final ArrayList<Value> filtered = new ArrayList<Value>();
                for (int k = 0; k < size && k < array.elements.size(); ++k) {
                    if (array.isPresent(k)) {
                        Value result = callback.function.invoke(taggedValue, elements.get(k), new NumberValue((double) k), array);
                        if (ValueUtils.toBoolean(result)) {
                            filtered.add(elements.get(k));
                        }
                    }
                }
                return new ArrayValue(filtered);
            }
            // For-each: calls the callback on each present element for its side effects, under the
            // same two loop bounds as the cases above.
            case 4: {
                Assert.check(args.length == 2);
                Assert.check(args[0] instanceof ArrayValue);
                Assert.check(args[1] instanceof FunctionValue);
                final ArrayValue array = (ArrayValue) args[0];
                final FunctionValue callback = (FunctionValue) args[1];
                ArrayList<Value> elements = array.elements;
                int k = 0;
                int size = elements.size();
                while (k < size && k < array.elements.size()) {
                    if (array.isPresent(k)) {
                        callback.function.invoke(taggedValue, elements.get(k), new NumberValue((double) k), array);
                    }
                    k = k + 1;
                }
                // Always yields UNDEFINED, whatever the callback returned.
                return value;
            }
            // Forward strict-equality search returning the first matching index or -1; arguments
            // are (array, element, optional start index).
            case 5: {
                int length = args.length;
                Assert.check(length > 0 && length <= 3);
                Assert.check(args[0] instanceof ArrayValue);
                final ArrayValue array = (ArrayValue) args[0];
                // A missing search element becomes UNDEFINED, so the search then looks for an
                // UNDEFINED element.
                final Value searchElement = (length >= 2) ? args[1] : value;
                final Value fromIndex = (length >= 3) ? args[2] : value;
                final ArrayList<Value> elements = array.elements;
                int size = elements.size();
                int k = 0;
                if (fromIndex != value) {
                    k = (int) ValueUtils.toInteger(fromIndex);
                    // A negative start counts back from the end and is clamped at 0. With size 5,
                    // a start of -2 begins at index 3 and -9 begins at 0.
                    if (k < 0) {
                        k = Math.max(size - Math.abs(k), 0);
                    }
                }
                int found = -1;
                // A start at or past the size skips the loop, leaving -1.
                while (k < size) {
                    if (array.isPresent(k) && ValueUtils.strictEquals(searchElement, elements.get(k))) {
                        found = k;
                        break;
                    }
                    k++;
                }
                return new NumberValue((double) found);
            }
            // Join: turns each element into a string and links them with the separator.
            case 6: {
                int length = args.length;
                Assert.check(length == 1 || length == 2);
                Assert.check(args[0] instanceof ArrayValue);
                final ArrayList<Value> elements = ((ArrayValue) args[0]).elements;
                final Value separatorValue = (length >= 2) ? args[1] : value;
                // The separator defaults to "," only when omitted; any supplied value, even an
                // empty string, is coerced and used.
                final String separator = (separatorValue != value) ? ValueUtils.toStringValue(separatorValue) : ",";
                final ArrayList<String> parts = new ArrayList<String>();
                int joinedSize = elements.size();
                int k = 0;
                while (k < joinedSize) {
                    final Value element = elements.get(k);
                    k++;
                    // Absent slots (null), NULL and UNDEFINED all become empty strings, so ["a",
                    // null, "b"] joins to "a,,b".
                    if (element == null || element == SpecialValue.NULL || element == value) {
                        parts.add("");
                    } else {
                        parts.add(ValueUtils.toStringValue(element));
                    }
                }
                return new StringValue(TextUtils.join(separator, parts));
            }

            // Backward strict-equality search returning the last matching index at or below the
            // start, or -1.
            case 7: {
                int length = args.length;
                Assert.check(length > 0 && length <= 3);
                Assert.check(args[0] instanceof ArrayValue);
                final ArrayValue array = (ArrayValue) args[0];
                final Value searchElement = (length >= 2) ? args[1] : value;
                final ArrayList<Value> elements = array.elements;
                int size = elements.size();
                // With no start argument the search begins at the last element; an empty array
                // starts at -1 and returns -1 at once.
                int k = size - 1;
                if (length == 3) {
                    final int fromIndex = (int) ValueUtils.toInteger(args[2]);
                    // A negative start counts back from the end: with size 5, -2 begins at index
                    // 3. A start below -size yields a negative k, so the loop does not run.
                    if (fromIndex < 0) {
                        k = size - Math.abs(fromIndex);
                    } else {
                        // A positive start past the end is capped at the last index.
                        k = Math.min(fromIndex, k);
                    }
                }
                int found = -1;
                while (k >= 0) {
                    if (array.isPresent(k) && ValueUtils.strictEquals(searchElement, elements.get(k))) {
                        found = k;
                        break;
                    }
                    k--;
                }
                return new NumberValue((double) found);
            }
            // Map: builds a new array of the same length holding each callback result at the index
            // of its source element.
            case 8: {
                Assert.check(args.length == 2);
                Assert.check(args[0] instanceof ArrayValue);
                Assert.check(args[1] instanceof FunctionValue);
                final ArrayValue array = (ArrayValue) args[0];
                final FunctionValue callback = (FunctionValue) args[1];
                final ArrayList<Value> elements = array.elements;
                final int mapSize = elements.size();
                final ArrayList<Value> mapped = new ArrayList<Value>();
                for (int k = 0; k < mapSize && k < array.elements.size(); ++k) {
                    Value mappedValue;
                    if (array.isPresent(k)) {
                        mappedValue = callback.function.invoke(taggedValue, elements.get(k), new NumberValue((double) k), array);
                        // A callback result must not be an abrupt completion; checkState enforces
                        // this before the value is stored.
                        Assert.checkState(!ValueUtils.isAbruptCompletion(mappedValue));
                    } else {
                        // Absent slots stay absent (null) in the result, keeping every mapped
                        // value at its source index.
                        mappedValue = null;
                    }
                    mapped.add(mappedValue);
                }
                return new ArrayValue(mapped);
            }

            // Pop: removes and returns the last element, or UNDEFINED on an empty array.
            case 9: {
                Assert.check(args.length == 1);
                Assert.check(args[0] instanceof ArrayValue);
                final ArrayList<Value> elements = ((ArrayValue) args[0]).elements;
                if (!elements.isEmpty()) {
                    return elements.remove(elements.size() - 1);
                }
                return value;
            }

            // Push: appends arguments 1 onward in place and returns the new length.
            case 10: {
                int length = args.length;
                Assert.check(length > 0);
                Assert.check(args[0] instanceof ArrayValue);
                final ArrayValue array = (ArrayValue) args[0];
                int size = array.elements.size();
                // The list is grown first so the loop can write by index with `set`. Pushing x and
                // y onto an array of size 2 asks for size 4, writes positions 2 and 3, and returns
                // 4.
                array.ensureSize(length + size - 1);
                for (int k = 1; k < args.length; ++k) {
                    final Value item = args[k];
                    final ArrayList<Value> elements = array.elements;
                    // The post-increment makes `size` track the next free slot, so after the loop
                    // it holds the new length.
                    final int position = size++;
                    if (position < 0) {
                        throw new IndexOutOfBoundsException();
                    }
                    if (position >= elements.size()) {
                        array.ensureSize(position + 1);
                    }
                    elements.set(position, item);
                }
                return new NumberValue((double) size);
            }

            // Reduce from left to right, with an optional initial value as the third argument.
            case 11: {
                int length = args.length;
                Assert.check(length == 2 || length == 3);
                Assert.check(args[0] instanceof ArrayValue);
                Assert.check(args[1] instanceof FunctionValue);
                final ArrayValue array = (ArrayValue) args[0];
                final FunctionValue callback = (FunctionValue) args[1];
                ArrayList<Value> elements = array.elements;
                int size = elements.size();
                Value accumulator;
                int start;
                // Without an initial value the first present element seeds the accumulator and is
                // not passed to the callback.
                if (length != 3) {
                    Assert.checkState(size > 0);
                    accumulator = array.get(0);
                    start = 1;
                    int first;
                    // For [absent, 2, 3] the seed is 2 and the loop below starts at index 2; an
                    // array with no present element fails the state check.
                    for (first = 0; first < size; ++first) {
                        if (array.isPresent(first)) {
                            accumulator = array.get(first);
                            start = first + 1;
                            break;
                        }
                    }
                    Assert.checkState(first < size);
                } else {
                    // With an initial value every present element, from index 0, goes through the
                    // callback.
                    accumulator = args[2];
                    start = 0;
                }
                for (int k = start; k < size && k < array.elements.size(); ++k) {
                    if (array.isPresent(k)) {
                        // The callback receives (accumulator, element, index, array) and its
                        // result becomes the next accumulator.
                        accumulator = callback.function.invoke(taggedValue, accumulator, elements.get(k), new NumberValue((double) k), array);
                    }
                }
                return accumulator;
            }
            // Reduce from right to left; the mirror of case 11.
            case 12: {
                int length = args.length;
                Assert.check(length == 2 || length == 3);
                Assert.check(args[0] instanceof ArrayValue);
                Assert.check(args[1] instanceof FunctionValue);
                final ArrayValue array = (ArrayValue) args[0];
                final FunctionValue callback = (FunctionValue) args[1];
                final ArrayList<Value> elements = array.elements;
                int size = elements.size();
                Value accumulator;
                int k;
                // Without an initial value the last present element seeds the accumulator and
                // iteration continues from the index just before it.
                if (length != 3) {
                    Assert.checkState(size > 0);
                    int last = size - 1;
                    accumulator = array.get(last);
                    k = size - 2;
                    // For [1, 2, absent] the seed is 2 and k starts at 0; an array with no present
                    // element fails the state check.
                    for (; last >= 0; --last) {
                        if (array.isPresent(last)) {
                            accumulator = array.get(last);
                            k = last - 1;
                            break;
                        }
                    }
                    Assert.checkState(last >= 0);
                } else {
                    accumulator = args[2];
                    k = size - 1;
                }
                // This loop has only the size bound read before the loop, not the live-size check
                // the forward cases use.
                while (k >= 0) {
                    if (array.isPresent(k)) {
                        accumulator = callback.function.invoke(taggedValue, accumulator, elements.get(k), new NumberValue((double) k), array);
                    }
                    --k;
                }
                return accumulator;
            }
            // Reverses the element list in place and returns the same array object, not a copy.
            case 13:
                Assert.check(args.length != 1 ? false : true);
                Assert.check(args[0] instanceof ArrayValue);
                Collections.reverse(((ArrayValue) args[0]).elements);

                return args[0];
            // Shift: removes and returns the first element, moving the rest down by one; an empty
            // array yields UNDEFINED.
            case 14: {
                Assert.check(args.length != 1 ? false : true);
                Assert.check(args[0] instanceof ArrayValue);
                final ArrayList<Value> elements = ((ArrayValue) args[0]).elements;
                if (!elements.isEmpty()) {
                    return elements.remove(0);
                }
                return value;
            }

            // Slice: copies a range into a new array and leaves the source unchanged.
            case 15: {
                int length = args.length;
                Assert.check(length == 2 || length == 3);
                Assert.check(args[0] instanceof ArrayValue);
                final ArrayValue array = (ArrayValue) args[0];
                final int startArg = (int) ValueUtils.toInteger(args[1]);
                int start;
                // Negative bounds count from the end and both bounds are clamped to the list. With
                // size 5, (-2) selects indices 3 to 4 and (1, -1) selects 1 to 3.
                if (startArg < 0) {
                    start = Math.max(array.elements.size() + startArg, 0);
                } else {
                    start = Math.min(startArg, array.elements.size());
                }
                final ArrayList<Value> elements = array.elements;
                int end = elements.size();
                if (length == 3) {
                    final int endArg = (int) ValueUtils.toInteger(args[2]);
                    if (endArg < 0) {
                        end = Math.max(elements.size() + endArg, 0);
                    } else {
                        end = Math.min(endArg, elements.size());
                    }
                }
                // Raising the end to at least the start turns a reversed range, such as (3, 1),
                // into an empty slice so that `subList` does not throw.
                final int sliceEnd = Math.max(start, end);
                final ArrayList<Value> slice = new ArrayList<Value>(elements.subList(start, sliceEnd));
                return new ArrayValue(slice);
            }
            // Some-test: stops at the first element whose callback result is truthy; an empty
            // array yields false.
            case 16: {
                Assert.check(args.length == 2);
                Assert.check(args[0] instanceof ArrayValue);
                Assert.check(args[1] instanceof FunctionValue);
                final ArrayValue array = (ArrayValue) args[0];
                final FunctionValue callback = (FunctionValue) args[1];
                ArrayList<Value> elements = array.elements;
                int size = elements.size();
                boolean anyMatch = false;
                for (int k = 0; !anyMatch && k < size && k < array.elements.size(); ++k) {
                    if (array.isPresent(k)) {
                        anyMatch = ValueUtils.toBoolean(callback.function.invoke(taggedValue, elements.get(k), new NumberValue((double) k), array));
                    }
                }
                return new BooleanValue(anyMatch);
            }
            // Sorts the element list in place and returns the same array.
            case 17: {
                int length = args.length;
                Assert.check(length == 1 || length == 2);
                Assert.check(args[0] instanceof ArrayValue);
                final ArrayValue array = (ArrayValue) args[0];
                FunctionValue sortFunction;
                if (length == 2) {
                    Assert.check(args[1] instanceof FunctionValue);
                    sortFunction = (FunctionValue) args[1];
                } else {
                    // With no comparator argument a default sort built-in is wrapped as the
                    // function for SortComparator.
                    sortFunction = new FunctionValue(new DefaultSortBuiltin(0));
                }
                // Collections.sort is stable, so elements the comparator reports as equal keep
                // their relative order.
                Collections.sort(array.elements, new SortComparator(sortFunction, taggedValue));
                return args[0];
            }
            // Splice: takes (array, start, deleteCount, items...), removes a range in place,
            // inserts the items there, and returns the removed elements as a new array.
            case 18: {
                Assert.check(args.length >= 3);
                Assert.check(args[0] instanceof ArrayValue);
                final ArrayValue array = (ArrayValue) args[0];
                final int startArg = (int) ValueUtils.toInteger(args[1]);
                int start;
                if (startArg < 0) {
                    start = Math.max(array.elements.size() + startArg, 0);
                } else {
                    start = Math.min(startArg, array.elements.size());
                }
                // A negative delete count removes nothing.
                final int deleteCount = Math.max((int) ValueUtils.toInteger(args[2]), 0);
                final ArrayList<Value> elements = array.elements;
                // The count is capped at what lies after start. For [a, b, c, d] with start 1 and
                // count 10, three elements are removed.
                final int removeCount = Math.min(deleteCount, elements.size() - start);
                // The removed range is copied before `clear()` empties it, because a subList is a
                // view of the live list.
                final ArrayList<Value> removed = new ArrayList<Value>(elements.subList(start, start + removeCount));
                elements.subList(start, start + removeCount).clear();
                final ArrayList<Value> inserted = new ArrayList<Value>();
                int k = 3;
                while (k < args.length) {
                    inserted.add(args[k]);
                    ++k;
                }
                // Inserting at the same start puts the new items where the removed ones were. For
                // [a, b, c, d] with (1, 2, x), the array becomes [a, x, d] and [b, c] is returned.
                elements.addAll(start, inserted);
                return new ArrayValue(removed);
            }
            // Unshift: inserts arguments 1 onward at the front, keeping their argument order, and
            // returns the new length.
            case 19: {
                Assert.check(args.length > 0);
                Assert.check(args[0] instanceof ArrayValue);
                final ArrayValue array = (ArrayValue) args[0];
                final ArrayList<Value> prepended = new ArrayList<Value>();
                int k = 1;
                while (k < args.length) {
                    prepended.add(args[k]);
                    ++k;
                }
                array.elements.addAll(0, prepended);
                return new NumberValue((double) array.elements.size());
            }
            // Loose equality of the two arguments.
            case 20:
                Assert.check(args.length == 2);
                return new BooleanValue(ValueUtils.looseEquals(args[0], args[1]));
            // Greater-than: the arguments are swapped so that a > b is computed as b < a.
            case 21:
                Assert.check(args.length == 2);
                return new BooleanValue(ValueUtils.lessThan(args[1], args[0]));
            // Greater-or-equal: object, array and function operands are first converted to their
            // string forms.
            case 22: {
                Assert.check(args.length == 2);
                Value leftValue2 = args[0];
                Value rightValue2 = args[1];
                if (leftValue2 instanceof ObjectValue || leftValue2 instanceof ArrayValue || leftValue2 instanceof FunctionValue) {
                    leftValue2 = new StringValue(ValueUtils.toStringValue(leftValue2));
                }
                if (rightValue2 instanceof ObjectValue || rightValue2 instanceof ArrayValue || rightValue2 instanceof FunctionValue) {
                    rightValue2 = new StringValue(ValueUtils.toStringValue(rightValue2));
                }
                // The comparison is made only when both sides are strings or both coerce to
                // numbers other than NaN, so 1 >= "x" gives false.
                boolean canCompareGeq = (leftValue2 instanceof StringValue && rightValue2 instanceof StringValue)
                        || (!Double.isNaN(ValueUtils.toNumber(leftValue2)) && !Double.isNaN(ValueUtils.toNumber(rightValue2)));
                // For comparable operands a >= b is computed as not (a < b): "b" >= "a" gives
                // true.
                return new BooleanValue(canCompareGeq
                        ? !ValueUtils.lessThan(leftValue2, rightValue2) : false);
            }
            // Strict equality; the swapped argument order does not change the result.
            case 23:
                Assert.check(args.length == 2);
                return new BooleanValue(ValueUtils.strictEquals(args[1], args[0]));
            // Strict inequality, the negation of case 23.
            case 24:
                Assert.check(args.length == 2);
                return new BooleanValue(!ValueUtils.strictEquals(args[1], args[0]));
            // Less-than, passed straight to `ValueUtils.lessThan`.
            case 25:
                Assert.check(args.length == 2);
                return new BooleanValue(ValueUtils.lessThan(args[0], args[1]));
            // Less-or-equal, with the same conversion and NaN rule as case 22; a <= b is computed
            // as not (b < a).
            case 26: {
                Assert.check(args.length == 2);
                Value leftValue1 = args[0];
                Value rightValue1 = args[1];
                if (leftValue1 instanceof ObjectValue || leftValue1 instanceof ArrayValue || leftValue1 instanceof FunctionValue) {
                    leftValue1 = new StringValue(ValueUtils.toStringValue(leftValue1));
                }
                if (rightValue1 instanceof ObjectValue || rightValue1 instanceof ArrayValue || rightValue1 instanceof FunctionValue) {
                    rightValue1 = new StringValue(ValueUtils.toStringValue(rightValue1));
                }
                boolean canCompareLeq = (leftValue1 instanceof StringValue && rightValue1 instanceof StringValue)
                        || (!Double.isNaN(ValueUtils.toNumber(leftValue1)) && !Double.isNaN(ValueUtils.toNumber(rightValue1)));
                return new BooleanValue(canCompareLeq
                        ? !ValueUtils.lessThan(rightValue1, leftValue1) : false);
            }
            // Unary minus on the numeric coercion of the single argument.
            case 27:
                Assert.check(args.length != 1 ? false : true);
                return new NumberValue(-ValueUtils.toNumber(args[0]));
            // Logical not on the boolean coercion of the single argument.
            case 28:
                Assert.check(args.length != 1 ? false : true);
                return new BooleanValue(!ValueUtils.toBoolean(args[0]));
            // Every index not matched above, from 29 upward or negative, is loose inequality.
            default:
                Assert.check(args.length == 2);
                return new BooleanValue(!ValueUtils.looseEquals(args[1], args[0]));
        }
    }
}
