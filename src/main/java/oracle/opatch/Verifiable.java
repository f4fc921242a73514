package oracle.opatch;

import java.io.IOException;

/** An action whose result can be verified in the Oracle Home. */
public interface Verifiable
{
    /** @return true if the Oracle Home holds the patched file. */
    public boolean verify(String oracleHomePath, String patchLocation)
                throws IOException;
}
