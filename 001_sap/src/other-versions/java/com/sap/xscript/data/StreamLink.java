package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.UTF8;

/**
 * A link to a stream value. Inline content is held as text or as bytes, and either form is derived
 * from the other on first read and then cached.
 */
public class StreamLink extends DataValue
{
/**
 * Returns a copy of this <code>StreamLink</code> object.
 *
 * @return the stream link
 */
public StreamLink copyLink()
{
  // The inline text and byte array are handed over as the same objects, not duplicated. The owning
  // type is read through its checked getter.
  return create(myText, getOwningType(), getStreamProperty(), getEntityTag(), getEntitySet(), getMediaType(), getEditLink(), myData, getReadLink());
}

public static boolean equal(StreamLink a, StreamLink b)
{
  if (a == null || b == null)
    return (a == null) == (b == null);
  // Only the read link and the edit link decide equality; the inline content, entity tag and media
  // type are ignored.
  return NullableString.equal(a.getReadLink(), b.getReadLink()) && NullableString.equal(a.getEditLink(), b.getEditLink());
}

@Override
public DataType getDataType()
{
  return DataType.forCode(21);
}

/**
 * The edit link for protected write operations.
 *
 * @return string
 */
public String getEditLink()
{
  return editLink_;
}

/**
 * The entity set for this stream value link, if known.
 *
 * @return entity set
 */
public EntitySet getEntitySet()
{
  return entitySet_;
}

/**
 * The current EntityTag for protected write operations.
 *
 * @return string
 */
public String getEntityTag()
{
  return entityTag_;
}

public byte[] getInlineData()
{
  // Converts the text to UTF-8 once and caches the result, so afterwards both fields are set until
  // a setter clears one of them.
  if (myData != null)
    return myData;
  if (myText != null)
    return myData = UTF8.toBinary(myText);
  return null;
}

public String getInlineText()
{
  if (myText != null)
    return myText;
  // Decodes the bytes as UTF-8 once and caches the resulting text.
  if (myData != null)
    return myText = UTF8.toString(myData);
  return null;
}

/**
 * The MIME media type for the associated binary data.
 *
 */
public String getMediaType()
{
  return mediaType_;
}

/**
 * The structure type for this stream value link, if known.
 *
 * @return structure type
 */
public StructureType getOwningType()
{
  return (StructureType) CheckProperty.isDefined(this, "StreamLink.owningType", owningType_);
}

/**
 * The read link for read operations.
 *
 * @return string
 */
public String getReadLink()
{
  return readLink_;
}

/**
 * Property information for stream values.
 *
 * @return Structure type information for properties or null
 */
public PropertyInfo getStreamProperty()
{
  return streamProperty_;
}

/**
 * Identifies the runtime value path.
 *
 * @return string
 */
public String getValuePath()
{
  return valuePath_;
}

/*internal*/
String metricBaseName()
{
  // Builds the metric name from the set, type and property names. With set "Orders" and property
  // "Doc": "Orders/Doc" when the owning type is the set's entity type, "Orders/T/Doc" for another
  // type T, "T/Doc" with no set, and "T" with no property. The owning type is read here through
  // its checked getter even on branches that do not use it.
  StructureType myType = getOwningType();
  EntitySet mySet = getEntitySet();
  PropertyInfo myProp = getStreamProperty();

	if (mySet != null)
  {
		if (myProp == null)
    {
			return mySet.getName();
		}
		else if (myType == mySet.getEntityType())
    {
			return CharBuffer.append3(mySet.getName(), "/", myProp.getName());
		}
    else
    {
			return CharBuffer.append5(mySet.getName(), "/", myType.getName(), "/", myProp.getName());
		}
	}
	else
  {
		if (myProp == null)
    {
			return myType.getName();
		}
		else
    {
			return CharBuffer.append3(myType.getName(), "/", myProp.getName());
		}
	}
}

/**
 * The edit link for protected write operations.
 *
 */
public void setEditLink(String value)
{
  editLink_ = value;
}

/**
 * The entity set for this stream value link, if known.
 *
 */
public void setEntitySet(EntitySet value)
{
  entitySet_ = value;
}

/**
 * The current EntityTag for protected write operations.
 *
 */
public void setEntityTag(String value)
{
  entityTag_ = value;
}

public void setInlineData(byte[] value)
{
  myData = value;
  // Clearing the text makes getInlineText decode the new bytes instead of returning stale text.
  myText = null;
}

public void setInlineText(String value)
{
  // Clearing the bytes makes getInlineData encode the new text instead of returning stale bytes.
  myData = null;
  myText = value;
}

/**
 * The MIME media type for the associated binary data.
 *
 */
public void setMediaType(String value)
{
  mediaType_ = value;
}

/**
 * The structure type for this stream value link, if known.
 *
 */
public void setOwningType(StructureType value)
{
  owningType_ = value;
}

/**
 * The read link for read operations.
 *
 */
public void setReadLink(String value)
{
  readLink_ = value;
}

/**
 * Property information for stream values.
 *
 */
public void setStreamProperty(PropertyInfo value)
{
  streamProperty_ = value;
}

/**
 * Identifies the runtime value path.
 *
 */
public void setValuePath(String value)
{
  valuePath_ = value;
}

@Override
public String toString()
{
  AnyMap map = new AnyMap();
  map.set("@type", StringValue.of("StreamLink"));
  // Only the non-null strings among these four appear; inline content and the owning type are
  // never included.
  if (getMediaType() != null)
    map.set("mediaType", StringValue.ofNullable(getMediaType()));
  if (getEntityTag() != null)
    map.set("entityTag", StringValue.ofNullable(getEntityTag()));
  if (getReadLink() != null)
    map.set("readLink", StringValue.ofNullable(getReadLink()));
  if (getEditLink() != null)
    map.set("editLink", StringValue.ofNullable(getEditLink()));
  return map.toString();
}

private static StreamLink create(String text, StructureType owningType, PropertyInfo streamProperty, String entityTag, EntitySet entitySet, String mediaType, String editLink, byte[] data, String readLink)
{
  StreamLink x = new StreamLink();
  // The inline fields are set directly, bypassing the setters that clear each other, so a copy
  // keeps both forms if both were cached.
  x.myText = text;
  x.setOwningType(owningType);
  x.setStreamProperty(streamProperty);
  x.setEntityTag(entityTag);
  x.setEntitySet(entitySet);
  x.setMediaType(mediaType);
  x.setEditLink(editLink);
  x.myData = data;
  x.setReadLink(readLink);
  return x;
}

private String            myText;
private byte[]            myData;
/**
 * The owning type of the associated runtime value.
 *
 */
private StructureType     owningType_;
/**
 * The property representing the stream for this link.
 *
 */
private PropertyInfo      streamProperty_;
/**
 * Implementation defined.
 *
 */
private String            entityTag_;
/**
 * The entity set for this stream value link, if known.
 *
 */
private EntitySet         entitySet_;
/**
 * The MIME media type for the associated binary data.
 *
 */
private String            mediaType_;
/**
 * Implementation defined.
 *
 */
private String            editLink_;
/**
 * Implementation defined.
 *
 */
private String            readLink_;
/**
 * The runtime path to the value.
 *
 */
private String            valuePath_;
}
