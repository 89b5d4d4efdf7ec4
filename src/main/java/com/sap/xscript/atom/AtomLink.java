/*
 * Carries one feed-level link found by parseItem: a type code and its URL.
 */
package com.sap.xscript.atom;

class AtomLink
{

    /**
     * Type codes that next switches on; the constructor's 0 matches none of them.
     */
    public static final int DELTA_LINK = 1;
    public static final int NEXT_LINK = 2;
    public static final int READ_LINK = 3;


    /*** Private **************************************************************/

    private int type_;
    private String url_;


    /*** Default constructor **************************************************/

    AtomLink()
    {
        this.type_ = 0;
        this.url_ = "";
    }


    /*** Properties for AtomLink ***/

    public final int getType() { return this.type_; }
    public final String getUrl() { return this.url_; }

    public final void setType(int value) { this.type_ = value; }
    public final void setUrl(String value) { this.url_ = value; }

}
