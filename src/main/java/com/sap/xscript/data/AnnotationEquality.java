/*
 * Equality for annotations, shared through one singleton: two annotations are compared by
 * Annotation.equal, and any other non-null pair counts as unequal.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Equality;

public class AnnotationEquality extends Equality 
{
	public static final Equality singleton = new AnnotationEquality();
	
	private AnnotationEquality()
	{
	}
	
	@Override
	public boolean equal(Object o1, Object o2)
	{
		if (o1 == null || o2 == null)
		{
			// True only when both sides are null; if just one side is null the result is false.
			return (o1 == null) == (o2 == null);
		}
		
		if ((o1 instanceof Annotation) && (o2 instanceof Annotation))
		{
			Annotation a1 = (Annotation)o1;
			Annotation a2 = (Annotation)o2;
			
			return Annotation.equal(a1, a2);
		}
		
		return false;
	}
}
