package com.sap.xscript.csdl;

/// Enumerates options and flags for CSDL processing.
public abstract class CsdlOption
{
  /// Allow processing of mixed OData versions.
  public static final int PROCESS_MIXED_VERSIONS = 0x1;

  /// Retain original text in expressions for resolution later.
  public static final int RETAIN_ORIGINAL_TEXT = 0x2;

  /// Retain resolved text in expressions for debugging.
  public static final int RETAIN_RESOLVED_TEXT = 0x4;

  /// Ignore external references.
  public static final int IGNORE_EXTERNAL_REFERENCES = 0x8;

  /// Ignore internal references.
  public static final int IGNORE_INTERNAL_REFERENCES = 0x10;

  /// Ignore standard references.
  public static final int IGNORE_STANDARD_REFERENCES = 0x20;

  /// Ignore all references.
  public static final int IGNORE_ALL_REFERENCES
    = CsdlOption.IGNORE_EXTERNAL_REFERENCES
    + CsdlOption.IGNORE_INTERNAL_REFERENCES
    + CsdlOption.IGNORE_STANDARD_REFERENCES;

  /// Ignore all annotations in EDM.
  public static final int IGNORE_EDM_ANNOTATIONS = 0x40;

  /// Ignore all annotations in XML.
  public static final int IGNORE_XML_ANNOTATIONS = 0x80;

  /// Ignore all annotations.
  public static final int IGNORE_ALL_ANNOTATIONS
    = CsdlOption.IGNORE_EDM_ANNOTATIONS
    + CsdlOption.IGNORE_XML_ANNOTATIONS;

  /// Ignore undefined terms.
  public static final int IGNORE_UNDEFINED_TERMS = 0x100;

  /// Resolve undefined terms to external files.
  public static final int RESOLVE_UNDEFINED_TERMS = 0x200;

  /// Warn about undefined terms.
  public static final int WARN_ABOUT_UNDEFINED_TERMS = 0x400;

  /// Trace parsing of elements.
  public static final int TRACE_PARSING_OF_ELEMENTS = 0x800;

  /// Disable checks for validity of identifiers.
  public static final int DISABLE_NAME_VALIDATION = 0x1000;

  /// Allow identifiers that differ only in case.
  public static final int ALLOW_CASE_CONFLICTS = 0x2000;

  /// Assume that variable scale occurs unbounded even if not specified.
  public static final int DEFAULT_VARIABLE_SCALE = 0x8000;

  /// Assume that variable SRID occurs unbounded even if not specified.
  public static final int DEFAULT_VARIABLE_SRID = 0x10000;

  /// Disable warnings about nonsensical facets in EDM.
  public static final int DISABLE_FACET_WARNINGS = 0x20000;

  /// Make warnings about nonsensical facets in EDM appear as errors.
  public static final int STRICT_FACET_WARNINGS = 0x40000;

  /// Disable logging of errors.
  public static final int DISABLE_LOGGING_OF_ERRORS = 0x80000;

  /// Disable logging of warnings.
  public static final int DISABLE_LOGGING_OF_WARNINGS = 0x100000;

  /// Fail compatibility check if provider cannot support database mapping.
  public static final int FAIL_IF_PROVIDER_INCOMPATIBLE = 0x200000;

  /// Warn in compatibility check if provider cannot support database mapping.
  public static final int WARN_IF_PROVIDER_INCOMPATIBLE = 0x400000;

  /// Use unqualified file names in diagnostics.
  public static final int LOG_WITH_UNQUALIFIED_FILE_NAMES
    = 0x800000;

  /// Exclude elements which are server-only.
  public static final int EXCLUDE_SERVER_ONLY_ELEMENTS
    = 0x1000000;

  /// Perform a compatibility check against this CSDL service.
  public static final int CSDL_COMPATIBILITY_CHECK = 0x2000000;

  /// Allow structural properties with inconsistent nullability.
  public static final int ALLOW_INCONSISTENT_NULLABILITY
    = 0x4000000;

  /// Synthesize targets for sets if they do not exist in the entity container.
  public static final int SYNTHESIZE_TARGET_SETS = 0x8000000;
}
