/*
 * Holds an XmlElement, an Annotation and an AnnotationTerm that are set separately through setters
 * and read back through getters.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.data.Annotation;
import com.sap.xscript.data.AnnotationTerm;
import com.sap.xscript.xml.XmlElement;

class AnnotationToResolve {

    public AnnotationToResolve() {}

    private XmlElement element_;
    private Annotation ann_;
    private AnnotationTerm term_;

    /**
     * Each getter hands its field and a "class.property" label to CheckProperty.isDefined and
     * returns that call's result; all three fields start unset.
     */
    public Annotation getAnn()                  { return CheckProperty.isDefined(this, "AnnotationToResolve.ann", ann_); }
    public XmlElement getElement()              { return CheckProperty.isDefined(this, "AnnotationToResolve.element", element_); }
    public AnnotationTerm getTerm()             { return CheckProperty.isDefined(this, "AnnotationToResolve.term", term_); }

    public void setAnn(Annotation value)                    { ann_ = value; }
    public void setElement(XmlElement value)                { element_ = value; }
    public void setTerm(AnnotationTerm value)               { term_ = value; }
}
