package xml;

/**
 * The title of a catalog entry, in its text.
 */
public class XMLtitle extends XMLElement {
}
