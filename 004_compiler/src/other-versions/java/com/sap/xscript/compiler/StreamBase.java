/*
 * Abstract stream value that carries an entity tag, file name and media type as plain settable
 * strings, all null until set; close only calls flush, which does nothing here.
 */
package com.sap.xscript.compiler;

abstract class StreamBase extends DataValue
{

public void check()
{
}

/**
 * Any override of flush in a subclass also runs on close.
 */
public void close()
{
	flush();
}

public void flush()
{
}

public String getEntityTag()
{
	return _tag;
}

public String getFileName()
{
	return _file;
}

public String getMediaType()
{
	return _type;
}

public void setEntityTag(String value)
{
	_tag = value;
}

public void setFileName(String value)
{
	_file = value;
}

public void setMediaType(String value)
{
	_type = value;
}

private String _tag;
private String _file;
private String _type;

}
