package quarivia;

import java.io.Serializable;

/**
 * The icon kept with a FileItem; Serializable like the item that holds it.
 */
public class FileIcon implements Serializable {
}
