/*
 * Assigns value paths across a tree of data values. Complex values take the parent path plus "/"
 * and the property's encoded name, and list items add "(index)". Entities that are not new, not
 * references and have a key get their canonical URL, which then roots the paths of their own
 * children. resolvePaths and resolveChildPaths call each other: resolvePaths sets a value's own
 * path and passes it to resolveChildPaths, which walks that value's properties and calls back into
 * resolvePaths for nested complex and entity values. Stream links only receive a path and are not
 * walked further.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.csdl.CsdlDocument;

public abstract class PathResolver {
    /**
     * Visits structural properties in the first pass and navigation properties in the second, each
     * in list order. Properties with no data value or a null value are skipped, and type codes
     * outside the listed cases leave the child untouched.
     */
    public static void resolveChildPaths( final CsdlDocument metadata, final StructureBase parent, final DataContext dataContext, final String parentPath) {
        final StructureType type = parent.getStructureType();
        for (int pass = 1; pass <= 2; ++pass) {
            final PropertyList piList = (pass == 1)
                ? type.getStructuralProperties()
                : type.getNavigationProperties();
            final int property_count = piList.length();
            for (int property_index = 0; property_index < property_count;
                    ++property_index) {
                final Property property = piList.get(property_index);
                if (parent.hasDataValue(property)) {
                    final DataValue child = parent.getDataValue(property);
                    if (child != null) {
                        // Type codes: 43 complex, 44 entity, 50 complex list, 51 entity list, 52/53 streams.
                        switch (property.getType().getCode()) {
                        // For a parent at "Customers(1)" whose property has encoded name
                        // "Address", the child's path becomes "Customers(1)/Address".
                        case DataType.COMPLEX_VALUE: {
                            final ComplexValue childComplex = Any_as_data_ComplexValue.cast(child);
                            final String childPath = CharBuffer.join3(parentPath, "/", 
                                property.getEncodedName());
                            resolvePaths(metadata, dataContext, childComplex, childPath);
                            break;
                        }
                        case DataType.COMPLEX_VALUE_LIST: {
                            // The list receives parentPath, "/" and the property's encoded name.
                            // Its items then append "(index)" to it.
                            resolvePaths(metadata, dataContext, child, CharBuffer.join3(parentPath,
                                "/", property.getEncodedName()));
                            break;
                        }
                        // An entity child does not inherit parentPath; resolvePaths either gives
                        // it its own canonical URL or leaves it without a path.
                        case DataType.ENTITY_VALUE: {
                            final EntityValue childEntity = Any_as_data_EntityValue.cast(child);
                            resolvePaths(metadata, dataContext, childEntity);
                            break;
                        }
                        // The entity-list case never reads the path passed here, since each entity
                        // gets its own URL.
                        case DataType.ENTITY_VALUE_LIST: {
                            resolvePaths(metadata, dataContext, child, parentPath);
                            break;
                        }
                        // Streams take the property path as their value path, for example
                        // "Customers(1)/Photo".
                        case DataType.BYTE_STREAM:
                        case DataType.CHAR_STREAM: {
                            final StreamLink streamLink = Any_as_data_StreamLink.cast(child);
                            streamLink.setValuePath(CharBuffer.join3(parentPath, "/",
                                property.getEncodedName()));
                            break;
                        }
                        default:
                            break;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Does nothing for a null value, so null children and null list items are skipped. Any data
     * type other than complex, entity and their lists throws UndefinedException.
     */
    public static void resolvePaths( final CsdlDocument metadata, final DataContext dataContext, final DataValue value, final String path) {
        if (value != null) {
            switch (value.getDataType().getCode()) {
            case DataType.COMPLEX_VALUE: {
                final ComplexValue complex = Any_as_data_ComplexValue.cast(value);
                // The path is stored before the children are visited because resolveChildPaths
                // reads it back through getValuePath.
                complex.setValuePath(path);
                resolveChildPaths(metadata, complex, dataContext, complex.getValuePath());
                break;
            }
            case DataType.ENTITY_VALUE: {
                final EntityValue entity = Any_as_data_EntityValue.cast(value);
                // New entities, references and entities without a key get no path, and their
                // children are not visited.
                if (!entity.isNew() && !entity.isReference() && entity.hasKey()) {
                    metadata.resolveEntity(entity);
                    // The URL is built from the entity and the data context; the path argument is
                    // not used in this case.
                    entity.setValuePath(QueryFormatter.formatCanonicalURL(entity, dataContext));
                    // Media entities also point their media stream at the URL plus "/$value", for
                    // example "Photos(5)/$value".
                    if (entity.getEntityType().isMedia()) {
                        entity.getMediaStream().setValuePath(CharBuffer.join2(entity.getValuePath(),
                            "/$value"));
                    }
                    resolveChildPaths(metadata, entity, dataContext, entity.getValuePath());
                }
                break;
            }
            case DataType.COMPLEX_VALUE_LIST: {
                final ComplexValueList complexList = Any_as_data_ComplexValueList.cast(value);
                int index = 0;
                // Walks the list including its nulls, and index advances past null items too, so
                // paths keep list positions: "Orders(1)/Items" gives "Orders(1)/Items(0)",
                // "Orders(1)/Items(1)" and so on.
                final ComplexValueListWithNulls complexListWithNulls = complexList.withNulls();
                final int complexCount = complexListWithNulls.length();
                for (int complexIndex = 0; complexIndex < complexCount; ++complexIndex) {
                    final ComplexValue itemComplex = complexListWithNulls.get(complexIndex);
                    final String itemPath = CharBuffer.join2(CharBuffer.join3(
                        path, "(", IntFunction.toString(index)), ")");
                    resolvePaths(metadata, dataContext, itemComplex, itemPath);
                    ++index; 
                }
                break;
            }
            case DataType.ENTITY_VALUE_LIST: {
                final EntityValueList entityList = Any_as_data_EntityValueList.cast(value);
                final int entityCount = entityList.length();
                for (int entityIndex = 0; entityIndex < entityCount; ++entityIndex) {
                    final EntityValue itemEntity = entityList.get(entityIndex);
                    resolvePaths(metadata, dataContext, itemEntity);
                }
                break;
            }
            default:
                throw new UndefinedException();
            }
        }
    }
    
    /**
     * Passes a null path; the entity and entity-list cases never read it, because their paths come
     * from canonical URLs.
     */
    public static void resolvePaths( final CsdlDocument metadata, final DataContext dataContext, final DataValue value) {
        resolvePaths(metadata, dataContext, value, null);
    }
}
