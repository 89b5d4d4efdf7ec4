/*
 * Coordinate list of doubles over ListBase: each double is boxed with DoubleValue.of on the way in
 * and unboxed with DoubleValue.getDouble on the way out. Fixed positions hold the axes: index 0 is
 * X or longitude, 1 is Y or latitude, and 2 is Z or altitude; the named getters and setters read
 * or write those indices through get and set. share builds an instance from a Java list of Double
 * or from any ListBase, keeping only DoubleValue items.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class PointCoordinates extends ListBase implements Iterable<Double>
{
    /**
     * Shared static instance whose Integer.MIN_VALUE capacity is handed unchanged to ListBase.
     */
    public static final PointCoordinates empty = new PointCoordinates(Integer.MIN_VALUE);
    
    public PointCoordinates(){
        this(4);
    }
    
    public PointCoordinates(int capacity){
        super(capacity);
    }
    

    public PointCoordinates add(double item) {
        
        getUntypedList().add(DoubleValue.of(item));
        return this;
    }
    
    public PointCoordinates addAll(PointCoordinates list) {
        
        getUntypedList().addAll(list.getUntypedList());
        return this;
    }
    
    public PointCoordinates copy() {
        return slice(0);
    }
    
    public double first() {
        
        return DoubleValue.getDouble(getUntypedList().first());
    }
    
    public double get(int index) {
        
        return DoubleValue.getDouble(getUntypedList().get(index));
    }
    
    public double getAltitude(){
     
        // Reads index 2, the third stored value.
        return getZ();
    }
    
    public double getLatitude(){
        
        // Latitude is the second stored value (Y) and longitude the first (X), giving the order
        // [longitude, latitude, altitude].
        return getY();
    }
    
    public double getLongitude(){
        
        return getX();
    }
    
    public double getX(){
        return get(0);
    }
    
    public double getY(){
        return get(1);
    }
    
    public double getZ(){
        return get(2);
    }
    
    public boolean includes(double item) {
        return indexOf(item) != -1;
    }
    
    public int indexOf(double item) {
        return indexOf(item, 0);
    }
    
    public int indexOf(double item, int start) {
        
        // The search value is boxed with DoubleValue.of, so whether it matches depends on how the
        // untyped list compares DoubleValue objects.
        return getUntypedList().indexOf(DoubleValue.of(item), start);
    }
    
    public void insert(int index, double item) {
        
        getUntypedList().insert(index, DoubleValue.of(item));
    }
    
    public void insertAll(int index, PointCoordinates list) {
        
        getUntypedList().insertAll(index, list.getUntypedList());
    }
    
    public Iterator<Double> iterator(){
        return toGeneric().iterator();
    }

    public double last() {
        
        return DoubleValue.getDouble(getUntypedList().last());
    }
    
    public int lastIndexOf(double item) {
        return lastIndexOf(item, Integer.MAX_VALUE);
    }
    
    public int lastIndexOf(double item, int start) {
        
        return getUntypedList().lastIndexOf(DoubleValue.of(item), start);
    }
    
    
    public double pop() {
        
        return DoubleValue.getDouble(getUntypedList().pop());
    }
    
    public int push(double item) {
        
        return getUntypedList().push(DoubleValue.of(item));
    }
    
    
    public PointCoordinates reverse(){
        
        getUntypedList().reverse();
        return this;
    }
    
    public void set(int index, double item) {
        
        getUntypedList().set(index, DoubleValue.of(item));
    }
    
    public void setAltitude(double value) {
        
        setZ(value);
    }
    
    public void setLatitude(double value) {
        
        setY(value);
    }
    
    public void setLongitude(double value) {
        
        setX(value);
    }
    
    /**
     * Writes position 0 through set rather than add, so it replaces the value held there; setY and
     * setZ do the same at 1 and 2.
     */
    public void setX(double value){
        set(0, value);
    }
    
    public void setY(double value){
        set(1, value);
    }
    
    public void setZ(double value){
        set(2, value);
    }
    
    public static PointCoordinates share(List<Double> list ){
        // GenericList.OfDouble wraps the Java list of Double, and toAnyList converts it for the
        // ListBase overload.
        return share(new GenericList.OfDouble(list).toAnyList());
    }
    
    public static PointCoordinates share(ListBase list ){
        
        UntypedList items = list.getUntypedList();
        int length = items.length();
        
        PointCoordinates result = new PointCoordinates(length);
        
        boolean copyRequired = false;
        
        for(int i = 0; i < length; i++ ){
            
            Object item = items.get(i);
            // Only DoubleValue items are kept, unboxed and then boxed again by add; e.g. [1.5,
            // "a", 2.0] gives [1.5, 2.0] and sets copyRequired to true.
            if( item instanceof DoubleValue ){
                
                double checkedItem = DoubleValue.getDouble(item);
                result.add(checkedItem);
            }else{
                
                //NOTE: items of another type are skipped
                //instead of raising an error.
                
                copyRequired = true;
            }
        }
        
        // Passes the source list and whether any item was dropped to shareWith.
        result.shareWith(list, copyRequired );
        
        return result;
    }
    
    public double shift() {
        
        return DoubleValue.getDouble(getUntypedList().shift());
    }
    
    public PointCoordinates slice(int start) {
        return slice(start, Integer.MAX_VALUE);
    }
    
    public PointCoordinates slice(int param_start, int param_end) {
        
        final UntypedList list = getUntypedList();
        
        // Bounds are normalized by startRange and endRange, and the new list is sized to end -
        // start; copy passes 0 and Integer.MAX_VALUE.
        int start = list.startRange(param_start);
        int end   = list.endRange(param_end);
        
        PointCoordinates result = new PointCoordinates(end - start);
        result.getUntypedList().addRange(list, start, end);
        
        return result;
    }
    
    public PointCoordinates sort() {
        
        getUntypedList().sort();
        return this;
    }
    
    @SuppressWarnings("unchecked")
    public List<Double> toGeneric(){
        // The OfDouble view over this list is retyped to List<Double> through List<?>; iterator()
        // uses this view.
        return (List<Double>)(List<?>) new GenericList.OfDouble(this);
    }
    
    public int unshift(double item) {
        
        return getUntypedList().unshift(DoubleValue.of(item));
    }
}
