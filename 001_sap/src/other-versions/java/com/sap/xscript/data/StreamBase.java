package com.sap.xscript.data;

/**
 * Base class for stream values. close and flush do nothing at this level. The media type and
 * entity tag start as null, and notFound starts as false.
 */
public abstract class StreamBase extends DataValue
{

public void close()
{
}

public void flush()
{
}

/**
 * The current EntityTag for protected write operations.
 *
 * @return string
 */
public String getEntityTag()
{
  return my_tag;
}

/**
 * The MIME media type for the associated binary data.
 *
 */
public String getMediaType()
{
  return my_type;
}

public boolean getNotFound()
{
  return notFound_;
}

/**
 * The current EntityTag for protected write operations.
 *
 */
public void setEntityTag(String value)
{
  my_tag = value;
}

/**
 * The MIME media type for the associated binary data.
 *
 */
public void setMediaType(String value)
{
  my_type = value;
}

public void setNotFound(boolean value)
{
  notFound_ = value;
}

private String  my_type;
private String  my_tag;
private boolean notFound_ = false;
}
