/*
 * Represents one resource: its source text, an optional id that tells apart entries with the same
 * text, and a translation that starts out equal to the text. Instances order and compare equal by
 * text and then by id, and one static switch shared by all instances makes those comparisons and
 * the hash code ignore case.
 */
package com.galtezo.i18ntools.translation;

import java.util.Locale;

/**
 * <code>TableEntry</code> objects hold localization related information for a single
 * resource.
 **/
public class TableEntry implements Comparable
{
    private String _text;
    private String _id;
    private String _translated;
    /**
     * Entries inside sorted or hashed collections must not outlive a change to this flag, because
     * their ordering and hashes depend on it.
     */
    private static boolean _caseInsensitive;

    public static boolean isCaseInsensitive()
    {
        return _caseInsensitive;
    }

    public static void setCaseInsensitive(boolean caseInsensitive)
    {
        _caseInsensitive = caseInsensitive;
    }

    /**
     * Until a translation is set, the translated value is the source text itself.
     */
    public TableEntry(String text)
    {
        this(text, null, text);
    }

    public TableEntry(String text, String id)
    {
        this(text, id, text);
    }

    public TableEntry(String text, String id, String translated)
    {
        _text = text;
        _id = id;
        _translated = translated;
    }

    /**
     * A null argument orders before this entry, and any argument that is neither a String nor a
     * TableEntry gets -1. For a String, a matching text makes an entry without an id equal and an
     * entry with an id greater. For two entries, equal texts are ordered by id, and a missing id
     * comes first: "Save" < "Save,,btn1" < "Save,,btn2".
     */
    public int compareTo(Object o)
    {
        int res = -1;
        if(o == null) {
            res = 1;
        }
        else if(o instanceof String) {
            res = _caseInsensitive ? _text.compareToIgnoreCase(o.toString()) : _text.compareTo(o.toString());
            if((res == 0) && ( _id != null)) {
                res = 1;
            }
        }
        else if(o instanceof TableEntry) {
            TableEntry te = (TableEntry)o;
            res = _caseInsensitive ? _text.compareToIgnoreCase(te._text) : _text.compareTo(te._text);
            if(res == 0) {
                if(_id == null) {
                    if(te._id != null) {
                        res = -1;
                    }
                }
                else if(te._id == null) {
                    res = 1;
                }
                else {
                    res = _caseInsensitive ? _id.compareToIgnoreCase(te._id) : _id.compareTo(te._id);
                }
            }
        }
        return res;
    }

    /**
     * Equality follows compareTo, so an entry without an id also equals a String holding its text.
     */
    public boolean equals(Object o)
    {
        if(compareTo(o) == 0) {
            return true;
        }
        return false;
    }

    public int hashCode()
    {
        // Texts that are equal ignoring case hash alike when case is ignored.
        return _caseInsensitive ? _text.toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT).hashCode() : _text.hashCode();
    }

    public String toString()
    {
        // For example, text "Save" with id "btn1" gives "Save,,btn1".
        return _text + ((_id == null) ? "" : (",," + _id));
    }

    public String getId()
    {
        return _id;
    }

    public void setId(String id)
    {
        _id = id;
    }

    public String getText()
    {
        return _text;
    }

    /**
     * Changing the text or id of an entry that is a key in a sorted map changes its order, so it
     * must be removed from the map first.
     */
    public void setText(String text)
    {
        _text = text;
    }

    public String getTranslated()
    {
        return _translated;
    }

    public void setTranslated(String translated)
    {
        _translated = translated;
    }
}
