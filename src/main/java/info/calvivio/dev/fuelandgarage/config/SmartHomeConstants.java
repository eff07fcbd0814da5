/*
 * An empty class with no fields or methods.
 */
package info.calvivio.dev.fuelandgarage.config;

public class SmartHomeConstants
{

}
