package quarivia;

import com.activeandroid.Model;
import com.activeandroid.annotation.Table;

/**
 * A note row; the table is registered, no screen writes it yet.
 */
@Table(name = "Notes")
public class NoteEntry extends Model {
}
