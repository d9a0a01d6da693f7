package com.galtezo.i18ntools.regex;

import java.util.HashMap;
import java.util.Iterator;

/**
 * This class provides a wrapper around the string representation of a regular expression
 * and includes functionality to make regular expression construction a bit more dynamic.
 * In particular, this supports constructing regular expressions which can have multiple
 * references to a single group. It does this through a semi-parser of the regular expression
 * strings and by internally tracking number and named references to groups so that they can
 * be easily appended.
 * <p>
 * Please note that this does not follow the Java regular expression syntax 100%. Specifically,
 * it does not deal well with brackets within character classes, escaped control/special chararacters
 * within character classes, literal capturing group markers like \( or \), or \Q and \E.
 */
public class Expression {
    /**
     * Holds the output built so far. _groupCount must always equal the number of capturing groups
     * written into it.
     */
    private StringBuffer _expr = new StringBuffer();
    private int _groupCount = 0;
    private boolean _independent = true;
    /**
     * Maps a reference name to its NamedReference. Each group number belongs to at most one name;
     * removeGroupNumReferences enforces this before any number is added.
     */
    private HashMap _namedRefs = new HashMap();

    /**
     * Parser states for preProcessAndAppend. S_NONE is handled by the default branch, so any
     * unknown value behaves like it.
     */
    private static final int S_NONE = 0;
    private static final int S_FOUND_GROUP = 1;
    private static final int S_FOUND_BACKSLASH = 2;
    private static final int S_FOUND_CHAR_CLASS = 3;
    private static final int S_FOUND_BACKREF = 4;
    
    /**
     * Assumes independence and creates an empty expression.
     */
    public Expression() {
        this(true);
    }

    /**
     * Assumes independence and creates an expression with the specified starting expression string
     * without performing renumbering of any back references or named group references.
     * 
     * @param re The starting expression string.
     */
    public Expression(String re) {
        this(true);
        // _groupCount is still zero here, so renumbering would not change any back reference
        // anyway.
        append(re, false);
    }

    /**
     * Creates an empty expression with the specified independence state.
     * 
     * @param independent true unless the regular expression is intended to be an alternative
     * or part of a series of clauses separated by non-capturing group notation.
     */
    public Expression(boolean independent) {
        _independent = independent;
    }

    /**
     * Creates an expression with the specified starting expression string and independence state.
     * If the expression has back references, they are renumbered to match the appended position
     * @param re The expression starting string.
     * @param independent true unless the regular expression is intended to be an alternative
     * or part of a series of clauses separated by non-capturing group notation.
     */
    public Expression(String re, boolean independent) {
        this(independent);
        // Nothing has been appended yet, so the offset is zero and back references keep their
        // written numbers, the same as in Expression(String).
        append(re, true);
    }

    /**
     * Appends the specified expression string to this expression. This processes the input string
     * to ensure that any back reference group numbers will can be referenced correctly within the
     * context of the existing expression using the same numbering as occurs in the input string if
     * the renumberGroups argument is false. If renumberGroups is true then there will be a renumbering
     * of the group references within the input string so they will point to groups within
     * this expression.
     * 
     * @param re The expression string to append.
     * @param renumberGroups true to renumber all non-named groups, otherwise false.
     * @return this Expression.
     */
    public Expression append(String re, boolean renumberGroups) {
        preProcessAndAppend(re, renumberGroups);
        return this;
    }

    /**
     * Same as calling append(re, false)
     * 
     * @param re the expression string to append.
     * @return this Expression.
     */
    public Expression append(String re) {
        return append(re, false);
    }

    /**
     * Appends the specified expression to this expression. If renumberGroups is true then all back
     * references are offset by the current number of groups so they refer to the appended groups.
     * If renumberGroups is false, then back references are kept as they are. If the expression
     * being appended is not independent, then its contents are appended in a non-capturing group,
     * otherwise in an independent group.
     * <p>
     * Note: This does handle named reference groups.
     * 
     * @param re the expression to append.
     * @param renumberGroups true to renumber all non-named back references, otherwise false.
     * @return this Expression.
     */
    public Expression append(Expression re, boolean renumberGroups) {
        // Captured before the append because preProcessAndAppend raises _groupCount. The
        // sub-expression's named groups are numbered relative to itself and are shifted by this
        // value.
        int oldGroupCount = _groupCount;

        // Both prefixes start with "(?", so neither is a capturing group. They are written
        // straight into _expr rather than through the parser, so the wrapper never adds to the
        // group count.
        _expr.append(re.isIndependent() ? "(?>" : "(?:");
        preProcessAndAppend(re.getExpression(), renumberGroups);
        _expr.append(")");

        // update the named references
        Iterator it = re._namedRefs.values().iterator();
        while (it.hasNext()) {
            NamedReference subNR = (NamedReference) it.next();

            for (int i = 0; i < subNR._groupNums.length; i++) {
                // Example: with 3 groups already present, the sub-expression's group 2 becomes
                // group 5. This shift is applied even when renumberGroups is false.
                int newGroupNum = subNR._groupNums[i] + oldGroupCount;

                // delete any old references for this group number
                removeGroupNumReferences(newGroupNum);
                
                // add this to our list (or combine if it exists); looked up after the removal,
                // which may have dropped the entry
                NamedReference topNR = (NamedReference) _namedRefs.get(subNR._name);
                if (topNR == null) {
                    topNR = new NamedReference(subNR._name, newGroupNum);
                    _namedRefs.put(topNR._name, topNR);
                } else {
                    topNR.addGroup(newGroupNum);
                }
            }
        }
        
        return this;
    }

    /**
     * Same as calling append(re, true);
     * 
     * @param re the expression to append.
     * @return this Expression.
     */
    public Expression append(Expression re) {
        return append(re, true);
    }
   
    /**
     * Adds a reference to a named group at the specified group number.
     * 
     * @param refName the name of the reference.
     * @param groupNum the group number.
     * @return this Expression.
     */
    public Expression addNamedReference(String refName, int groupNum) {
        // delete any old references for this group number
        removeGroupNumReferences(groupNum);
        
        // Repeated calls with the same name collect all their group numbers under one entry.
        // Adding the same number twice has no effect.
        NamedReference nr = (NamedReference) _namedRefs.get(refName);
        if (nr == null) {
            nr = new NamedReference(refName, groupNum);
            _namedRefs.put(refName, nr);
        } else {
            nr.addGroup(groupNum);
        }
        
        return this;
    }
    
    /**
     * Returns an array of the names of all of the named references in this expression.
     * 
     * @return an array of the names of all of the named references in this expression.
     */
    public String[] getNamedReferences() {
        // The order follows the HashMap and is unspecified.
        return (String[]) _namedRefs.keySet().toArray(new String[_namedRefs.size()]);
    }

    /**
     * Returns the group numbers for the specified reference name. If the reference
     * is not valid, then null is returned.
     * 
     * @param refName the reference name.
     * @return the group numbers for the specified reference name or null if invalid.
     */
    public int[] getNamedReference(String refName) {
        try {
            // A negative count disables the length check, so the checked exception cannot arise
            // from this call.
            return getNamedReference(refName, -1);
        } catch (Exception e) {
            // won't happen
            throw new RuntimeException("Unexpected exception: ", e);
        }
    }
    
    /**
     * Returns the group numbers of length expectedReferences for the specified
     * reference name. If the reference is not valid, then null is returned. If 
     * the reference is valid and expectedReferences is not a negative number and
     * is not equal to the number of groupNums referenced, then an exception
     * is thrown.
     * 
     * @param refName the reference name.
     * @param expectedReferences the number of expected groupNums for the reference.
     * @return the group numbers for the specifed reference name or null if invalid.
     * @throws Exception When expectedReferences is not equal to the number of groups
     * referenced by the reference.
     */
    public int[] getNamedReference(String refName, int expectedReferences) 
        throws Exception
    {
        NamedReference nr = (NamedReference) _namedRefs.get(refName);
        if (nr == null) {
            // Only a positive count makes a missing name an error; zero or a negative count
            // returns null.
            if (expectedReferences > 0) {
                throw new Exception("NamedReference " + refName + " expected " + expectedReferences + " but had none.");
            }
            return null;
        } 
        int[] groups = nr.getGroupNums();
        // Example: for a name on groups 2 and 5, an expectedReferences of 1 throws, while 2 or -1
        // returns {2, 5}.
        if (expectedReferences >= 0 && 
            expectedReferences != groups.length) 
        {
            throw new Exception("NamedReference " + refName + " expected " + expectedReferences + " but has " + groups.length + ".");
        }
        return groups;
    }

    /**
     * Returns the current correctly parenthesized form of the regular expression.
     * 
     * @return the string representation of the regular expression.
     */
    public String getExpression() { return _expr.toString(); }
    
    /**
     * Same as getExpression().
     * 
     * @return the expression string.
     */
    public String toString() { return getExpression(); }

    /**
     * Returns true if the expression is independent, otherwise false for dependent.
     * When appended to another expression, independent expressions are wrapped in an
     * independent group and dependent expressions in a non-capturing group.
     * 
     * @return true for independent, otherwise false for dependent.
     */
    public boolean isIndependent() { return _independent; }
    
    /**
     * Sets the independence of this expression.
     * 
     * @param independent true for independent.
     * @see #isIndependent
     */
    public void setIndependent(boolean independent) { _independent = independent; }

    /**
     * Returns the number of groups in this expression.
     * 
     * @return the number of groups in this expression.
     */
    public int getGroupCount() { return _groupCount; }
    
    /**
     * This performs the real work function for appending regular expressions together.
     * The input is appended to this expression while counting its capturing groups and
     * adjusting any numbered back references.
     * 
     * @param re The regular expression to process and append.
     * @param resetGroups true to offset back references in the input expression by the
     * current group count.
     */
    private void preProcessAndAppend(String re, boolean resetGroups) {
        int state = S_NONE;
        int groupCount = 0;
        int backRef = 0;
        int charClassNest = 0;
		// Fixed before the loop so that groups opened inside re do not shift re's own back
		// references. For example, with 2 existing groups, \1 in re becomes \3.
		int groupOffset = (resetGroups ? _groupCount : 0);
        
        for (int i = 0; i < re.length(); i++) {
            char ch = re.charAt(i);
            switch (state) {
            case S_FOUND_GROUP:
				// need to check for the next character - if it's a '?' then this is not a
				// capturing group.
                switch (ch) {
                case '?':
					// not a group - back to none state
					_expr.append(ch);
                    break;
                default:
					// Any '(' not followed by '?' counts as capturing. Stepping i back lets S_NONE
					// handle this character, so "((" counts two groups.
					groupCount++;
					// let the S_NONE processor see this character
					i--;
                    break;
                }
				state = S_NONE;
                break;
			case S_FOUND_BACKSLASH:
				// need to check the character to determine what we are escaping
				// if it's a number, then we have a back reference.
				switch (ch) {
					// Only 1-9 can start a reference; \0 falls to the default branch and is copied
					// unchanged.
					case '1':
					case '2':
					case '3':
					case '4':
					case '5':
					case '6':
					case '7':
					case '8':
					case '9':
						state = S_FOUND_BACKREF;
						backRef = Character.getNumericValue(ch);
						break;
					default:
						// not a back reference
						// return to char class state if we were previously in char class 
						state = (charClassNest == 0 ? S_NONE : S_FOUND_CHAR_CLASS);
                    	_expr.append(ch);
						break;
				}
				break;
			case S_FOUND_CHAR_CLASS:
				switch (ch) {
					case '[':
						// nested char class
						charClassNest++;
                    	_expr.append(ch);
						break;
					case '\\':
						// escape character
						state = S_FOUND_BACKSLASH;
                    	_expr.append(ch);
						break;
					case ']':
						// The nesting depth keeps a ']' that closes an inner class from ending the
						// outer one. In [a[bc]d], the class ends only at the last ']'.
						charClassNest--;
                    	_expr.append(ch);
						if (charClassNest == 0) {
							state = S_NONE;
						}
						break;
					default:
                    	_expr.append(ch);
						break;
				}
				break;
			// The backslash has already been written. The digits are not copied; only the adjusted
			// number is written, once the first non-digit arrives. Example: offset 4 and \12x
			// write \16x.
			case S_FOUND_BACKREF:
				switch (ch) {
					case '0':
					case '1':
					case '2':
					case '3':
					case '4':
					case '5':
					case '6':
					case '7':
					case '8':
					case '9':
						// add this to our backrefnum
						backRef *= 10;
						backRef += Character.getNumericValue(ch);
						break;
					default:
						// we are done, record the value and look at this character
						// when back to S_NONE state
						state = S_NONE;
						_expr.append(groupOffset + backRef);
						backRef = 0;
						// decrement if so that the S_NONE processor will see this
						// character.
						i--;
						break;
				}
				break;
		
			// S_NONE
            default:
                switch (ch) {
                case '(':
                    state = S_FOUND_GROUP;
                    _expr.append(ch);
                    break;
				case '[':
					state = S_FOUND_CHAR_CLASS;
					charClassNest = 1;
					_expr.append(ch);
					break;
                case '\\':
                    state = S_FOUND_BACKSLASH;
                    _expr.append(ch);
                    break;
                default:
                    _expr.append(ch);
                    break;
                }
        }
    }
    
		// A reference at the very end of re has no following character to flush it, so it is
		// written here.
		if (state == S_FOUND_BACKREF) {
			// were in the back reference state, we need to this was one...
			_expr.append(groupOffset + backRef);
		} else if (state == S_FOUND_GROUP) {
			// we were at the end, count it just in case the number of groups is checked
			// while we still have the partial group.
			groupCount++;
		}
		// Added only now, which is why groupOffset above is unaffected by the groups in re.
		_groupCount += groupCount;
	}
	
	/**
	 * Removes the number from any name that shares it with other groups. A name left with no group
	 * is dropped from the map rather than kept empty. The loop stops there, relying on the
	 * one-name-per-group rule.
	 */
	private void removeGroupNumReferences(int groupNum) {
		// remove this group number from the list as it is reassoiated
		// from this point on.
		Iterator it = _namedRefs.values().iterator();
		while (it.hasNext()) {
			NamedReference nr = (NamedReference) it.next();
			if (!nr.containsGroup(groupNum)) {
				continue;
			}
			if (nr.getGroupNums().length > 1) {
				nr.removeGroup(groupNum);
			} else {
				it.remove();
				break;
			}
		}
	}
	
    /**
     * A name and the group numbers it refers to. The array never holds duplicates.
     */
    private static class NamedReference {
        private String _name;
        private int[] _groupNums;
        
        public NamedReference(String name, int groupNum) {
            _name = name;
            _groupNums = new int[] { groupNum };
        }
        
        public void addGroup(int groupNum) {
            // Keeping duplicates out is what lets removeGroup size its result at length - 1.
            if (containsGroup(groupNum)) {
                return;
            }
            int[] groupNums = _groupNums;
            _groupNums = new int[groupNums.length + 1];
            System.arraycopy(groupNums, 0, _groupNums, 0, groupNums.length);
            _groupNums[groupNums.length] = groupNum;
        }
        
        public void removeGroup(int groupNum) {
            if (!containsGroup(groupNum)) {
                return;
            }
            int[] groupNums = new int[_groupNums.length - 1];
            int j = 0;
            for (int i = 0; i < _groupNums.length; i++) {
                if (_groupNums[i] != groupNum) {
                    groupNums[j] = _groupNums[i];
                    j++;
                }
            }
            _groupNums = groupNums;
        }
        
        public boolean containsGroup(int groupNum) {
            for (int i = 0; i < _groupNums.length; i++) {
                if (_groupNums[i] == groupNum) {
                    return true;
                }
            }
            
            return false;
        }
        
        /**
         * Returns a sorted copy, so callers cannot change the stored numbers. For example, stored
         * {7, 2, 5} returns {2, 5, 7}.
         */
        public int[] getGroupNums() {
            int[] groupNums = new int[_groupNums.length];
            System.arraycopy(_groupNums, 0, groupNums, 0, _groupNums.length);
					for (int i = 0; i < groupNums.length; i++) {
						for (int j = i+1; j < groupNums.length; j++) {
							if (groupNums[i] > groupNums[j]) {
								int tmp = groupNums[i];
								groupNums[i] = groupNums[j];
								groupNums[j] = tmp;
							}
						}
					}

            return groupNums;
        }
        
        /**
         * Equal to another reference or to a String with the same name. hashCode uses only the
         * name, to match.
         */
        public boolean equals(Object o) {
            if (o instanceof NamedReference) {
                NamedReference nr = (NamedReference) o;
                return _name.equals(nr._name);
            } else if (o instanceof String) {
                String s = (String) o;
                return _name.equals(s);
            }
            
            return false;
        }
        
        public int hashCode() {
            return _name.hashCode();
        }
    }
}
