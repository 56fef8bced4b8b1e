package xml;

/**
 * The short name of a catalog entry, in its text.
 */
public class XMLshortName extends XMLElement {
}
