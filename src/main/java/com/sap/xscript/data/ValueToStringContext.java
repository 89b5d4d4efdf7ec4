package com.sap.xscript.data;

import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.csdl.CsdlDocument;

/**
 * Context with an empty CSDL document and no metadata. It only serves to format values, so it
 * never loads documents.
 */
class ValueToStringContext extends DataContext {
  private static final CsdlDocument EMPTY_CSDL = new CsdlDocument();

  public ValueToStringContext() {
    super(EMPTY_CSDL);
    // Version 400 makes formatDataValue write v4 literals: no L/M/F/D suffixes, and base64 binary.
    setVersionCode( 400 );
    setBindOptions(8); 
  }


  public Object getDocument(DataType doc_class, String uri) {
    Ignore.valueOf_any(doc_class);
    Ignore.valueOf_string(uri);
    throw new UndefinedException();
  }
  

  @Override
  public boolean hasMetadata() {
    return false;
  }

}
// Used to format filter expressions always in the way they should look in the URL
