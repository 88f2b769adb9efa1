/*
 * Marker event with no fields, so subscribers can react only to its type.
 */
package app.event;

public class ClearEvent 
{

}
