package unnamed;

/** Another name of {@link StringDecoder2}. */
public class vb extends StringDecoder2 {
}
