/*
 * Implements the built-in operations of a small JavaScript-like interpreter, choosing one
 * operation by the opcode fixed at construction. call checks argument counts and types through
 * Assert.Checks, then computes a Value using ValueUtils for coercion, evaluation and statement
 * execution in the given scope. Statement-like operations (block, for-in, if, switch, return) pass
 * BREAK, CONTINUE and return SpecialValues outward so that enclosing blocks and loops can react.
 * String methods receive the receiver string as args[0], followed by the method's own arguments.
 * Failed checks and type errors surface as exceptions rather than script-level errors.
 */
package app.hits;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Built-in operations of the script interpreter, selected by opcode. */
public final class BuiltinFunction extends BuiltinFunction2 {
    /**
     * Chooses the branch in call; values 0 to 28 have their own cases, and any other value,
     * including negatives, runs the substring branch.
     */
    public final int opcode;

    public BuiltinFunction(int i) {
        this.opcode = i;
    }

    /**
     * Runs the operation chosen by opcode on already-built argument Values, with scope supplying
     * variables for assignment, for-in and nested evaluation; argument shapes that break a
     * branch's checks fail before any work is done.
     */
    @Override
    public final Value call(app.config.TaggedValue scope, Value... args) {
        // Only the division branch assigns this; it is declared up front because each switch case
        // shares one block scope.
        NumberValue quotient;
        switch (this.opcode) {
            // Checks for exactly two arguments and returns the first one unchanged.
            case 0:
                Assert.Checks.check(args.length == 2);
                return args[0];
            // Checks for exactly one argument and returns it unchanged.
            case 1:
                Assert.Checks.check(args.length == 1);
                return args[0];
            case 2:
                // typeof
                Assert.Checks.check(args.length == 1);
                Assert.Checks.check(!(args[0] instanceof JsStatement));
                Assert.Checks.check(!ValueUtils.isControlSignal(args[0]));
                Value operand = args[0];
                // Tests run in this order, so any value that is not UNDEFINED, boolean, number,
                // string or function reports "object".
                return new StringValue(operand == SpecialValue.UNDEFINED ? "undefined" : operand instanceof BooleanValue ? "boolean" : operand instanceof NumberValue ? "number" : operand instanceof StringValue ? "string" : operand instanceof FunctionValue ? "function" : "object");
            case 3:
                // apply: own function property first, otherwise a built-in method with the target prepended
                Assert.Checks.check(args.length == 3);
                Assert.Checks.check(args[1] instanceof StringValue);
                Assert.Checks.check(args[2] instanceof ArrayValue);
                Value target = args[0];
                String methodName = ((StringValue) args[1]).value;
                ArrayList applyArgs = ((ArrayValue) args[2]).elements;
                HashMap properties = target.properties;
                // Own properties win over built-in methods: a key present in the property map is
                // used even if the type also has a method of that name.
                if (properties == null || !properties.containsKey(methodName)) {
                    if (!target.hasMethod(methodName)) {
                        throw new IllegalArgumentException(Format.Messages.join("Apply TypeError: object has no ", methodName, " property"));
                    }
                    Invocable method = target.getMethod(methodName);
                    // Copies the argument list before inserting the target at index 0, so the
                    // ArrayValue passed in keeps its original elements.
                    applyArgs = new ArrayList(applyArgs);
                    applyArgs.add(0, target);
                    return method.invoke(scope, (Value[]) applyArgs.toArray(new Value[applyArgs.size()]));
                }
                // The own-property path invokes the function without prepending the target, unlike
                // the built-in method path above.
                Value property = target.getProperty(methodName);
                if (!(property instanceof FunctionValue)) {
                    throw new IllegalArgumentException(Format.Messages.join("Apply TypeError: ", methodName, " is not a function"));
                }
                return ((FunctionValue) property).invocable.invoke(scope, (Value[]) applyArgs.toArray(new Value[applyArgs.size()]));
            case 4:
                // assignment to an existing variable
                Assert.Checks.check(args.length == 2);
                Assert.Checks.check(args[0] instanceof StringValue);
                String variableName = ((StringValue) args[0]).value;
                // Only variables already known to the scope may be assigned; declaring new ones is
                // not done here.
                if (scope.has(variableName)) {
                    scope.assign(variableName, args[1]);
                    // Returning the assigned value lets an assignment be used inside a larger
                    // expression.
                    return args[1];
                }
                throw new IllegalStateException("Attempting to assign to undefined variable ".concat(String.valueOf(variableName)));
            case 5:
                // block: stops at break, continue or return
                Assert.Checks.check(args.length == 1);
                Assert.Checks.check(args[0] instanceof ArrayValue);
                // Statements run in order and ordinary results are discarded; an empty statement
                // list gives UNDEFINED.
                Iterator statements = ((ArrayValue) args[0]).elements.iterator();
                while (statements.hasNext()) {
                    Value statementResult = ValueUtils.evaluate(scope, (Value) statements.next());
                    if (statementResult instanceof SpecialValue) {
                        SpecialValue blockSignal = (SpecialValue) statementResult;
                        if (blockSignal == SpecialValue.BREAK || blockSignal == SpecialValue.CONTINUE || blockSignal.isReturn) {
                            return blockSignal;
                        }
                    }
                }
                return SpecialValue.UNDEFINED;
            case 6:
                // array literal
                ArrayList arrayElements = new ArrayList();
                for (Value element : args) {
                    // Rejects control signals such as BREAK or a return value as elements, while
                    // UNDEFINED and NULL may be stored as holes or nulls.
                    Assert.Checks.check((element instanceof SpecialValue) && element != SpecialValue.UNDEFINED && element != SpecialValue.NULL ? false : true);
                    arrayElements.add(element);
                }
                return new ArrayValue(arrayElements);
            case 7:
                // object literal from key/value pairs
                HashMap objectProperties = new HashMap();
                // Reads arguments as key/value pairs; with an odd count the last argument is
                // skipped, e.g. five arguments use keys args[0] and args[2] and ignore args[4].
                for (int i = 0; i < args.length - 1; i += 2) {
                    String key = ValueUtils.toJsString(args[i]);
                    Value propertyValue = args[i + 1];
                    if ((propertyValue instanceof SpecialValue) && propertyValue != SpecialValue.NULL && propertyValue != SpecialValue.UNDEFINED) {
                        throw new IllegalStateException("Illegal InternalType found in CreateObject.");
                    }
                    // A repeated key overwrites the earlier entry, so the last pair for a key
                    // wins.
                    objectProperties.put(key, propertyValue);
                }
                return new JsObject(objectProperties);
            case 8:
                // Returns the final argument of one or more and ignores the rest.
                int argCount = args.length;
                Assert.Checks.check(argCount > 0);
                return args[argCount - 1];
            case 9:
                // for-in loop
                Assert.Checks.check(args.length == 3);
                Assert.Checks.check(args[0] instanceof StringValue);
                String loopVariable = ((StringValue) args[0]).value;
                // The loop variable has to be declared already, because each key is written with
                // assign.
                Assert.Checks.check(scope.has(loopVariable));
                Value iterable = args[1];
                Assert.Checks.checkNotNull(iterable);
                Value body = args[2];
                Assert.Checks.check(body instanceof ArrayValue);
                ArrayList bodyStatements = ((ArrayValue) body).elements;
                Iterator keys = iterable.propertyIterator();
                while (keys.hasNext()) {
                    // Each key from the iterable's property iterator overwrites the loop variable
                    // before the body runs.
                    scope.assign(loopVariable, (Value) keys.next());
                    SpecialValue loopSignal = ValueUtils.executeBlock(bodyStatements, scope);
                    // BREAK leaves the loop; CONTINUE needs no handling because the next iteration
                    // starts anyway; a return signal is handed outward.
                    if (loopSignal == SpecialValue.BREAK) {
                        break;
                    }
                    if (loopSignal.isReturn) {
                        return loopSignal;
                    }
                }
                return SpecialValue.UNDEFINED;
            case 10:
                // property read
                Assert.Checks.check(args.length == 2);
                Value receiver = args[0];
                Value propertyKey = args[1];
                // The receiver must be a string or a non-primitive value; reading properties of
                // numbers, booleans, NULL or UNDEFINED fails the check.
                Assert.Checks.check((receiver instanceof StringValue) || !ValueUtils.isPrimitive(receiver));
                Assert.Checks.check(!ValueUtils.isControlSignal(receiver));
                Assert.Checks.check(!ValueUtils.isControlSignal(propertyKey));
                String keyName = ValueUtils.toJsString(propertyKey);
                if (receiver instanceof ArrayValue) {
                    ArrayValue array = (ArrayValue) receiver;
                    if ("length".equals(keyName)) {
                        return new NumberValue((double) array.elements.size());
                    }
                    double elementIndex = ValueUtils.toNumber(propertyKey);
                    // A key counts as an index only if it is integral and its text is the
                    // canonical integer form: "2" reads element 2, while "02" or "2.0" fall
                    // through to a normal property lookup.
                    if (elementIndex == Math.floor(elementIndex)) {
                        int intElementIndex = (int) elementIndex;
                        if (keyName.equals(Integer.toString(intElementIndex))) {
                            Value element = array.getElement(intElementIndex);
                            // Elements that are UNDEFINED also fall through to getProperty, so a
                            // same-named property can be seen through a hole.
                            if (element != SpecialValue.UNDEFINED) {
                                return element;
                            }
                        }
                    }
                } else if (receiver instanceof StringValue) {
                    String receiverText = ((StringValue) receiver).value;
                    if ("length".equals(keyName)) {
                        return new NumberValue((double) receiverText.length());
                    }
                    double charIndex = ValueUtils.toNumber(propertyKey);
                    if (charIndex == Math.floor(charIndex)) {
                        int intCharIndex = (int) charIndex;
                        // Characters are read only at in-range canonical indices, e.g. "abc" with
                        // key "1" gives "b"; every other key, including out-of-range ones, yields
                        // UNDEFINED, as strings have no other properties here.
                        if (keyName.equals(Integer.toString(intCharIndex)) && intCharIndex >= 0 && intCharIndex < receiverText.length()) {
                            return new StringValue(String.valueOf(receiverText.charAt(intCharIndex)));
                        }
                    }
                    return SpecialValue.UNDEFINED;
                }
                return receiver.getProperty(keyName);
            case 11:
                // if / else
                int ifArgCount = 2;
                Assert.Checks.check((args.length == 2) || (args.length == 3));
                Assert.Checks.check(args[1] instanceof ArrayValue);
                if (args.length == 3) {
                    ifArgCount = 3;
                    Assert.Checks.check(args[2] instanceof ArrayValue);
                }
                ArrayList branch = new ArrayList();
                // Without an else list the branch stays an empty list, so a false condition runs
                // nothing.
                if (ValueUtils.isTruthy(args[0])) {
                    branch = ((ArrayValue) args[1]).elements;
                } else if (ifArgCount > 2) {
                    branch = ((ArrayValue) args[2]).elements;
                }
                SpecialValue branchSignal = ValueUtils.executeBlock(branch, scope);
                // Only control signals escape the if, so normal statement results inside a branch
                // never become the if's value.
                return ValueUtils.isControlSignal(branchSignal) ? branchSignal : SpecialValue.UNDEFINED;
            case 12:
                // return
                Assert.Checks.check(args.length <= 1);
                // Wraps the returned value, or UNDEFINED when there is no argument, in a fresh
                // SpecialValue that blocks, loops and switch pass outward.
                return new SpecialValue(args.length > 0 ? args[0] : SpecialValue.UNDEFINED);
            case 13:
                // property write
                Assert.Checks.check(args.length == 3);
                Value targetObject = args[0];
                Value setKey = args[1];
                Value newValue = args[2];
                Assert.Checks.check(targetObject != SpecialValue.NULL);
                Assert.Checks.check(targetObject != SpecialValue.UNDEFINED);
                Assert.Checks.check(!ValueUtils.isControlSignal(targetObject));
                Assert.Checks.check(!ValueUtils.isControlSignal(setKey));
                Assert.Checks.check(!ValueUtils.isControlSignal(newValue));
                // Writes to primitive targets, such as a string or number, are dropped without
                // error, yet newValue is still returned.
                if (!ValueUtils.isPrimitive(targetObject)) {
                    String setKeyName = ValueUtils.toJsString(setKey);
                    if (targetObject instanceof JsObject) {
                        JsObject jsObject = (JsObject) targetObject;
                        // Writes to a frozen object are silently ignored.
                        if (!jsObject.frozen) {
                            jsObject.setProperty(setKeyName, newValue);
                        }
                    } else if (targetObject instanceof ArrayValue) {
                        ArrayValue targetArray = (ArrayValue) targetObject;
                        if ("length".equals(setKeyName)) {
                            double newLength = ValueUtils.toNumber(newValue);
                            // The new length must be finite and integral; e.g. 2.5 or Infinity
                            // fails the check.
                            Assert.Checks.check((Double.isInfinite(newLength) || newLength != Math.floor(newLength)) ? false : true);
                            targetArray.setLength((int) newLength);
                            return newValue;
                        }
                        double setIndex = ValueUtils.toNumber(setKey);
                        if (!Double.isInfinite(setIndex) && setIndex >= 0.0d) {
                            int intSetIndex = (int) setIndex;
                            // The canonical-text test matches the read side: "3" writes element 3,
                            // while "3.5" or "03" become ordinary properties via setProperty.
                            if (setKeyName.equals(Integer.toString(intSetIndex))) {
                                ArrayList targetElements = targetArray.elements;
                                if (intSetIndex < 0) {
                                    throw new IndexOutOfBoundsException();
                                }
                                // Writing past the end first grows the array to index + 1, e.g.
                                // size 2 and key "5" give length 6 before element 5 is set.
                                if (intSetIndex >= targetElements.size()) {
                                    targetArray.setLength(intSetIndex + 1);
                                }
                                targetElements.set(intSetIndex, newValue);
                                return newValue;
                            }
                            targetObject.setProperty(setKeyName, newValue);
                        } else {
                            targetObject.setProperty(setKeyName, newValue);
                        }
                    } else {
                        targetObject.setProperty(setKeyName, newValue);
                    }
                }
                return newValue;
            case 14:
                // switch: falls through after the first match until break, continue or return
                Assert.Checks.check(args.length == 3);
                Assert.Checks.check(args[1] instanceof ArrayValue);
                Assert.Checks.check(args[2] instanceof ArrayValue);
                Value discriminant = args[0];
                // Parallel lists: caseValues holds the case expressions and caseBodies the
                // matching bodies, plus one optional extra last entry that is the default body.
                ArrayList caseValues = ((ArrayValue) args[1]).elements;
                ArrayList caseBodies = ((ArrayValue) args[2]).elements;
                Assert.Checks.check(caseBodies.size() <= caseValues.size() + 1);
                boolean matched = false;
                for (int caseIndex = 0; caseIndex < caseValues.size(); caseIndex++) {
                    // Case expressions are evaluated lazily in order; once a case has matched, the
                    // short-circuit skips evaluating later case expressions and their bodies run
                    // as fall-through.
                    if (matched || ValueUtils.strictEquals(discriminant, ValueUtils.evaluate(scope, (Value) caseValues.get(caseIndex)))) {
                        Value caseResult = ValueUtils.evaluate(scope, (Value) caseBodies.get(caseIndex));
                        matched = true;
                        if (caseResult instanceof SpecialValue) {
                            SpecialValue caseSignal = (SpecialValue) caseResult;
                            // CONTINUE and return signals go to the enclosing loop or function,
                            // while BREAK only ends the switch.
                            if (caseSignal == SpecialValue.CONTINUE || caseSignal.isReturn) {
                                return caseSignal;
                            }
                            if (caseSignal == SpecialValue.BREAK) {
                                return SpecialValue.UNDEFINED;
                            }
                        } else {
                            matched = true;
                        }
                    }
                }
                // The default body runs after the loop whenever one exists and no BREAK, CONTINUE
                // or return left earlier, including after fall-through from a matched case; e.g.
                // values [1, 2], bodies [A, B, D] and discriminant 2 run B and then D.
                if (caseValues.size() < caseBodies.size()) {
                    Value defaultResult = ValueUtils.evaluate(scope, (Value) caseBodies.get(caseBodies.size() - 1));
                    // A BREAK in the default body ends up as UNDEFINED, the same as finishing
                    // normally.
                    if ((defaultResult instanceof SpecialValue) && (defaultResult == SpecialValue.CONTINUE || ((SpecialValue) defaultResult).isReturn)) {
                        return defaultResult;
                    }
                }
                return SpecialValue.UNDEFINED;
            case 15:
                // addition / string concatenation
                Assert.Checks.check(args.length == 2);
                Value leftOperand = args[0];
                Value rightOperand = args[1];
                // Both operands must be ordinary values; only UNDEFINED and NULL are allowed among
                // SpecialValues, so control signals are rejected.
                if ((!(leftOperand instanceof SpecialValue) || leftOperand == SpecialValue.UNDEFINED || leftOperand == SpecialValue.NULL) && (!(rightOperand instanceof SpecialValue) || rightOperand == SpecialValue.UNDEFINED || rightOperand == SpecialValue.NULL)) {
                    // Objects, arrays and functions are first turned into their string form, so
                    // adding one of them to anything concatenates.
                    if (leftOperand instanceof JsObject) {
                        leftOperand = new StringValue(ValueUtils.toJsString(leftOperand));
                    } else if (leftOperand instanceof ArrayValue) {
                        leftOperand = new StringValue(ValueUtils.toJsString(leftOperand));
                    } else if (leftOperand instanceof FunctionValue) {
                        leftOperand = new StringValue(ValueUtils.toJsString(leftOperand));
                    }
                    if (rightOperand instanceof JsObject) {
                        rightOperand = new StringValue(ValueUtils.toJsString(rightOperand));
                    } else if (rightOperand instanceof ArrayValue) {
                        rightOperand = new StringValue(ValueUtils.toJsString(rightOperand));
                    } else if (rightOperand instanceof FunctionValue) {
                        rightOperand = new StringValue(ValueUtils.toJsString(rightOperand));
                    }
                    // If either operand is a string the result is concatenation, e.g. 1 + "2"
                    // gives "12"; otherwise addNumbers handles numbers, booleans, UNDEFINED and
                    // NULL.
                    return (leftOperand instanceof StringValue) || (rightOperand instanceof StringValue) ? new StringValue(String.valueOf(ValueUtils.toJsString(leftOperand)).concat(String.valueOf(ValueUtils.toJsString(rightOperand)))) : new NumberValue(Double.valueOf(ValueUtils.addNumbers(leftOperand, rightOperand)));
                }
                throw new IllegalArgumentException("Illegal InternalType passed to Add.");
            case 16:
                // division
                Assert.Checks.check(args.length == 2);
                double dividend = ValueUtils.toNumber(args[0]);
                double divisor = ValueUtils.toNumber(args[1]);
                // Special cases are worked out before dividing: NaN operands, or Infinity divided
                // by Infinity, give NaN.
                if (Double.isNaN(dividend) || Double.isNaN(divisor)) {
                    quotient = new NumberValue(Double.valueOf(Double.NaN));
                } else if (Double.isInfinite(dividend) && Double.isInfinite(divisor)) {
                    quotient = new NumberValue(Double.valueOf(Double.NaN));
                } else {
                    // Double.compare treats -0.0 as below 0.0, so negative zeros count as negative
                    // when choosing the sign of an infinite result.
                    boolean dividendNegative = Double.compare(dividend, 0.0d) < 0.0d;
                    boolean divisorNegative = Double.compare(divisor, 0.0d) < 0.0d;
                    if (Double.isInfinite(dividend) && !Double.isInfinite(divisor)) {
                        // An infinite dividend over a finite divisor gives an infinity whose sign
                        // is the XOR of the operand signs, e.g. -Infinity / 2 gives -Infinity.
                        quotient = new NumberValue(Double.valueOf(dividendNegative ^ divisorNegative ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY));
                    } else if (Double.isInfinite(dividend) || !Double.isInfinite(divisor)) {
                        if (dividend == 0.0d) {
                            // 0 / 0 gives NaN and 0 divided by any other finite number gives
                            // positive 0.0, even for a negative operand.
                            quotient = divisor == 0.0d ? new NumberValue(Double.valueOf(Double.NaN)) : new NumberValue(Double.valueOf(0.0d));
                        } else if (!Double.isInfinite(dividend) && dividend != 0.0d && divisor == 0.0d) {
                            // A nonzero finite number over zero gives a signed infinity, e.g. 5 /
                            // -0.0 gives -Infinity because the divisor's zero counts as negative.
                            quotient = new NumberValue(Double.valueOf(dividendNegative ^ divisorNegative ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY));
                        } else {
                            quotient = new NumberValue(Double.valueOf(dividend / divisor));
                        }
                    } else {
                        // A finite number over an infinite one gives positive 0.0.
                        quotient = new NumberValue(Double.valueOf(0.0d));
                    }
                }
                return quotient;
            case 17:
                // remainder
                Assert.Checks.check(args.length == 2);
                double modDividend = ValueUtils.toNumber(args[0]);
                double modDivisor = ValueUtils.toNumber(args[1]);
                // NaN operands, an infinite dividend or a zero divisor give NaN; after that the
                // dividend is finite, so a finite divisor gives Java's %, except that a zero
                // dividend is returned as is, and an infinite divisor also returns the dividend,
                // e.g. 7 % 3 gives 1 and 7 % Infinity gives 7.
                return (Double.isNaN(modDividend) || Double.isNaN(modDivisor)) ? new NumberValue(Double.valueOf(Double.NaN)) : (Double.isInfinite(modDividend) || modDivisor == 0.0d) ? new NumberValue(Double.valueOf(Double.NaN)) : (Double.isInfinite(modDividend) || !Double.isInfinite(modDivisor)) ? (modDividend != 0.0d || modDivisor == 0.0d || Double.isInfinite(modDivisor)) ? new NumberValue(Double.valueOf(modDividend % modDivisor)) : new NumberValue(Double.valueOf(modDividend)) : new NumberValue(Double.valueOf(modDividend));
            case 18:
                // multiplication
                Assert.Checks.check(args.length == 2);
                double multiplicand = ValueUtils.toNumber(args[0]);
                double multiplier = ValueUtils.toNumber(args[1]);
                // NaN operands or Infinity times zero give NaN; any other infinite product is an
                // infinity signed by the XOR of the operand signs, with -0.0 counting as negative;
                // finite operands are multiplied directly.
                return (Double.isNaN(multiplicand) || Double.isNaN(multiplier)) ? new NumberValue(Double.valueOf(Double.NaN)) : ((Double.isInfinite(multiplicand) && multiplier == 0.0d) || (multiplicand == 0.0d && Double.isInfinite(multiplier))) ? new NumberValue(Double.valueOf(Double.NaN)) : (Double.isInfinite(multiplicand) || Double.isInfinite(multiplier)) ? new NumberValue(Double.valueOf(Double.compare(multiplicand, 0.0d) < 0.0d ^ Double.compare(multiplier, 0.0d) < 0.0d ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY)) : new NumberValue(Double.valueOf(multiplicand * multiplier));
            case 19:
                // subtraction as addition of the negated right operand
                Assert.Checks.check(args.length == 2);
                // The right operand always goes through toNumber before it is negated, so
                // subtraction never concatenates strings.
                NumberValue negated = new NumberValue(-ValueUtils.toNumber(args[1]));
                return new NumberValue(Double.valueOf(ValueUtils.addNumbers(args[0], negated)));
            case 20:
                // String.prototype.charAt
                Assert.Checks.check((args.length == 1) || (args.length == 2));
                Assert.Checks.check(args[0] instanceof StringValue);
                String charAtText = ((StringValue) args[0]).value;
                // The position defaults to 0 and is made an integer by toInteger; an out-of-range
                // position gives the empty string, e.g. "abc" with position 5 gives "".
                int charAtIndex = args.length == 2 ? (int) ValueUtils.toInteger(args[1]) : 0;
                boolean inRange = charAtIndex >= 0 && charAtIndex < charAtText.length();
                return inRange ? new StringValue(String.valueOf(charAtText.charAt(charAtIndex))) : new StringValue("");
            case 21:
                // String.prototype.concat
                Assert.Checks.check(args.length > 0);
                Assert.Checks.check(args[0] instanceof StringValue);
                StringBuilder sb = new StringBuilder(((StringValue) args[0]).value);
                for (int argIndex = 1; argIndex < args.length; argIndex++) {
                    // Every argument after the receiver is turned into a string with toJsString
                    // before it is appended.
                    sb.append(ValueUtils.toJsString(args[argIndex]));
                }
                return new StringValue(sb.toString());
            case 22:
                // String.prototype.indexOf
                int indexOfArgCount = 2;
                Assert.Checks.check((args.length == 2) || (args.length == 3));
                Assert.Checks.check(args[0] instanceof StringValue);
                String indexOfText = ((StringValue) args[0]).value;
                String indexOfSearch = ValueUtils.toJsString(args[1]);
                int fromIndex = 0;
                if (args.length == 3) {
                    indexOfArgCount = 3;
                    fromIndex = (int) ValueUtils.toInteger(args[2]);
                }
                // The start position is clamped to [0, length], e.g. "abcabc" searching "c" from
                // -3 starts at 0 and gives 2; no match gives -1.
                return new NumberValue((double) indexOfText.indexOf(indexOfSearch, (int) Math.min(Math.max(indexOfArgCount < 3 ? 0.0d : fromIndex, 0.0d), indexOfText.length())));
            case 23:
                // String.prototype.lastIndexOf
                Assert.Checks.check((args.length == 2) || (args.length == 3));
                Assert.Checks.check(args[0] instanceof StringValue);
                String lastIndexOfText = ((StringValue) args[0]).value;
                String lastIndexOfSearch = ValueUtils.toJsString(args[1]);
                // With no position, or one that converts to NaN, the search starts from positive
                // infinity, which the clamp below turns into the string length, so the whole
                // string is searched.
                double lastFromIndex = Double.POSITIVE_INFINITY;
                if (args.length == 3) {
                    if (!Double.isNaN(ValueUtils.toNumber(args[2]))) {
                        lastFromIndex = ValueUtils.toInteger(args[2]);
                    }
                }
                return new NumberValue((double) lastIndexOfText.lastIndexOf(lastIndexOfSearch, (int) Math.min(Math.max(lastFromIndex, 0.0d), lastIndexOfText.length())));
            case 24:
                // String.prototype.match: first match only, or null
                Assert.Checks.check((args.length == 1) || (args.length == 2));
                Assert.Checks.check(args[0] instanceof StringValue);
                String matchText = ((StringValue) args[0]).value;
                // The pattern is compiled as a java.util.regex expression; with no pattern the
                // empty regex matches at position 0 and yields an array holding "".
                Matcher matcher = Pattern.compile(args.length >= 2 ? ValueUtils.toJsString(args[1]) : "").matcher(matchText);
                Value matchResult = SpecialValue.NULL;
                if (matcher.find()) {
                    ArrayList matches = new ArrayList();
                    // Only group 0 of the first match is stored, so capture groups and further
                    // matches are not reported; no match leaves the NULL result.
                    matches.add(new StringValue(matcher.group()));
                    matchResult = new ArrayValue(matches);
                }
                return matchResult;
            case 25:
                // String.prototype.replace: first occurrence, replacement may be a function
                Assert.Checks.check((args.length > 0) && (args.length <= 3));
                Assert.Checks.check(args[0] instanceof StringValue);
                String replaceText = ((StringValue) args[0]).value;
                if (args.length == 1) {
                    return new StringValue(replaceText);
                }
                String replaceSearch = ValueUtils.toJsString(args[1]);
                Value replacement = args.length >= 3 ? args[2] : SpecialValue.UNDEFINED;
                // The search string is matched literally, not as a regex, and only its first
                // occurrence is replaced.
                int foundAt = replaceText.indexOf(replaceSearch);
                if (foundAt == -1) {
                    return new StringValue(replaceText);
                }
                // A function replacement is called with the matched text, its index and the whole
                // string; any other replacement, including a missing one taken as UNDEFINED, is
                // turned into a string.
                String replacementText = ValueUtils.toJsString(replacement instanceof FunctionValue ? ((FunctionValue) replacement).invocable.invoke(scope, new StringValue(replaceSearch), new NumberValue(Double.valueOf(foundAt)), new StringValue(replaceText)) : replacement);
                // The result is the text before the match, then the replacement, then the text
                // after it, e.g. "a-b-c" with "-" to "+" gives "a+b-c".
                return new StringValue(text.StringParts.join(replaceText.substring(0, foundAt), replacementText, replaceText.substring(replaceSearch.length() + foundAt)));
            case 26:
                // String.prototype.search
                Assert.Checks.check((args.length == 1) || (args.length == 2));
                Assert.Checks.check(args[0] instanceof StringValue);
                String searchText = ((StringValue) args[0]).value;
                // The pattern is a java.util.regex expression, and the result is the start of the
                // first match or -1.
                Matcher searchMatcher = Pattern.compile(args.length >= 2 ? ValueUtils.toJsString(args[1]) : "").matcher(searchText);
                return searchMatcher.find() ? new NumberValue(Double.valueOf(searchMatcher.start())) : new NumberValue(Double.valueOf(-1.0d));
            case 27:
                // String.prototype.slice
                Assert.Checks.check((args.length > 0) && (args.length <= 3));
                Assert.Checks.check(args[0] instanceof StringValue);
                String sliceText = ((StringValue) args[0]).value;
                double sliceStart = args.length < 2 ? 0.0d : ValueUtils.toInteger(args[1]);
                double sliceEnd = sliceText.length();
                if ((args.length == 3) && args[2] != SpecialValue.UNDEFINED) {
                    sliceEnd = ValueUtils.toInteger(args[2]);
                }
                // A negative start counts back from the end and is clamped at 0, e.g. "hello" with
                // start -3 begins at index 2 and gives "llo".
                int sliceBegin = (int) (sliceStart < 0.0d ? Math.max(sliceText.length() + sliceStart, 0.0d) : Math.min(sliceStart, sliceText.length()));
                // The end is clamped in the same way; an end before the start gives a length of 0,
                // so "hello" with start 3 and end 1 gives "".
                return new StringValue(sliceText.substring(sliceBegin, Math.max(0, ((int) (sliceEnd < 0.0d ? Math.max(sliceText.length() + sliceEnd, 0.0d) : Math.min(sliceEnd, sliceText.length()))) - sliceBegin) + sliceBegin));
            case 28:
                // String.prototype.split
                Assert.Checks.check((args.length == 1) || (args.length == 2));
                Assert.Checks.check(args[0] instanceof StringValue);
                ArrayList parts = new ArrayList();
                if (args.length == 1) {
                    // With no separator the result holds a single element, the receiver
                    // StringValue itself.
                    parts.add(args[0]);
                } else {
                    String splitText = ((StringValue) args[0]).value;
                    String separator = ValueUtils.toJsString(args[1]);
                    boolean emptySeparator = separator.isEmpty();
                    // String.split treats the separator as a regex; limit -1 keeps trailing empty
                    // pieces, e.g. "a,b," split on "," gives "a", "b" and "", while limit 0 for
                    // the empty separator splits into single characters.
                    String[] pieces = splitText.split(separator, emptySeparator ? 0 : -1);
                    // an empty separator may yield a leading empty piece, which is skipped
                    int firstPiece = (emptySeparator && pieces.length > 0 && pieces[0].isEmpty()) ? 1 : 0;
                    for (int pieceIndex = firstPiece; pieceIndex < pieces.length; pieceIndex++) {
                        parts.add(new StringValue(pieces[pieceIndex]));
                    }
                }
                return new ArrayValue(parts);
            default:
                // String.prototype.substring
                Assert.Checks.check((args.length > 0) && (args.length <= 3));
                Assert.Checks.check(args[0] instanceof StringValue);
                String substringText = ((StringValue) args[0]).value;
                int substringStart = (int) ValueUtils.toInteger(args.length < 2 ? SpecialValue.UNDEFINED : args[1]);
                int substringEnd = substringText.length();
                if (args.length == 3 && args[2] != SpecialValue.UNDEFINED) {
                    // Unlike the other string methods, the end argument is run through
                    // ValueUtils.evaluate before it is converted to an integer.
                    substringEnd = (int) ValueUtils.toInteger(ValueUtils.evaluate(scope, args[2]));
                }
                // Both positions are clamped to [0, length], and they are swapped if they are out
                // of order, e.g. "hello" with 4 and 1 gives "ell".
                int clampedStart = Math.min(Math.max(substringStart, 0), substringText.length());
                int clampedEnd = Math.min(Math.max(substringEnd, 0), substringText.length());
                return new StringValue(substringText.substring(Math.min(clampedStart, clampedEnd), Math.max(clampedStart, clampedEnd)));
        }
    }
}
