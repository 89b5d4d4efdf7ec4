/// Declarations of the runtime classes of package com.sap.xscript.csdl that generated proxies call.
package xscript.csdl
{
    java : "com.sap.xscript.csdl",
    cs : "SAP.XScript.Csdl",
    oc : "XS_",
}

import xscript.data.model;
import xscript.xml;

@public abstract class CsdlFetcher
{
    @public abstract function fetch(uri : string, ns : string) : string;
}

@public class CsdlDocument
{
    @public function getComplexType(name : string) : xscript.data.ComplexType;
    @public function getDataMethod(name : string) : xscript.data.DataMethod;
    @public function getEntitySet(name : string) : xscript.data.EntitySet;
    @public function getEntityType(name : string) : xscript.data.EntityType;
    @public function getEnumType(name : string) : xscript.data.EnumType;
    @public function getSingleton(name : string) : xscript.data.EntitySet;
    @public property hasGeneratedProxies : boolean;
    @public property hasOpenEnumerations : boolean;
    @public function immortalize() : CsdlDocument;
    @public property proxyVersion : string?;
}

@public class CsdlParser
{
    @public new();
    @public property csdlFetcher : CsdlFetcher?;
    @public property csdlOptions : int;
    @public property includeElements : xscript.xml.XmlElementList;
    @public property logWarnings : boolean;
    @public function parseInProxy(text : string, url : string) : CsdlDocument;
}

@public abstract class CsdlOption
{
    @public constant PROCESS_MIXED_VERSIONS : int = 1;
    @public constant RETAIN_ORIGINAL_TEXT : int = 2;
    @public constant RETAIN_RESOLVED_TEXT : int = 4;
    @public constant IGNORE_EXTERNAL_REFERENCES : int = 8;
    @public constant IGNORE_INTERNAL_REFERENCES : int = 16;
    @public constant IGNORE_STANDARD_REFERENCES : int = 32;
    @public constant IGNORE_ALL_REFERENCES : int = 56;
    @public constant IGNORE_EDM_ANNOTATIONS : int = 64;
    @public constant IGNORE_XML_ANNOTATIONS : int = 128;
    @public constant IGNORE_ALL_ANNOTATIONS : int = 192;
    @public constant IGNORE_UNDEFINED_TERMS : int = 256;
    @public constant RESOLVE_UNDEFINED_TERMS : int = 512;
    @public constant WARN_ABOUT_UNDEFINED_TERMS : int = 1024;
    @public constant TRACE_PARSING_OF_ELEMENTS : int = 2048;
    @public constant DISABLE_NAME_VALIDATION : int = 4096;
    @public constant ALLOW_CASE_CONFLICTS : int = 8192;
    @public constant DEFAULT_VARIABLE_SCALE : int = 32768;
    @public constant DEFAULT_VARIABLE_SRID : int = 65536;
    @public constant DISABLE_FACET_WARNINGS : int = 131072;
    @public constant STRICT_FACET_WARNINGS : int = 262144;
    @public constant DISABLE_LOGGING_OF_ERRORS : int = 524288;
    @public constant DISABLE_LOGGING_OF_WARNINGS : int = 1048576;
    @public constant FAIL_IF_PROVIDER_INCOMPATIBLE : int = 2097152;
    @public constant WARN_IF_PROVIDER_INCOMPATIBLE : int = 4194304;
    @public constant LOG_WITH_UNQUALIFIED_FILE_NAMES : int = 8388608;
    @public constant EXCLUDE_SERVER_ONLY_ELEMENTS : int = 16777216;
    @public constant CSDL_COMPATIBILITY_CHECK : int = 33554432;
    @public constant ALLOW_INCONSISTENT_NULLABILITY : int = 67108864;
    @public constant SYNTHESIZE_TARGET_SETS : int = 134217728;
}
