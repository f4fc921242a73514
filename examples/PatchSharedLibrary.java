/*
 * Command-line driver that builds a shared library action from key=value arguments and then either
 * checks, backs up, applies and verifies it, or prints the rollback script entry, checks and rolls
 * it back. The mode, the home, the patch location and the patch ID come first, in that order.
 */
import java.util.ArrayList;

import oracle.opatch.PatchComponent;
import oracle.opatch.opatchactions.sharedlibraryAction;

/** PatchSharedLibrary apply|rollback HOME PATCH PATCHID key=value... */
public class PatchSharedLibrary
{
    public static void main(String[] args) throws Exception
    {
        String home = args[1];
        ArrayList argNames = new ArrayList();
        ArrayList argValues = new ArrayList();
        // Pairs start at index 4. Splitting with limit 2 keeps later equals signs in the value, so
        // "k=a=b" gives name "k" and value "a=b". An argument without an equals sign throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 4; i < args.length; i++)
        {
            argNames.add(args[i].split("=", 2)[0]);
            argValues.add(args[i].split("=", 2)[1]);
        }
        sharedlibraryAction action = null;
        try
        {
            action = new sharedlibraryAction(new PatchComponent("shared", "1"),
                argNames, argValues, Integer.valueOf(1));
        }
        catch (RuntimeException e)
        {
            System.out.println(e.getMessage());
            // Exiting here keeps the code below from ever using a null action.
            System.exit(1);
        }
        // Any mode other than "apply" takes the rollback branch.
        if (args[0].equals("apply"))
        {
            System.out.println(action.getApplicableDesc(home, "shared 1"));
            boolean applicable = action.applicable(home, args[2]);
            System.out.println("applicable: " + applicable);
            if (applicable)
            {
                // The rollback backup under patch ID args[3] is taken before apply overwrites the
                // class.
                action.backupForRollback(home, args[3]);
                action.apply(home, args[2]);
                System.out.println("verify: " + action.verify(home, args[2]));
                System.out.println("touched: " + action.filesTouched(home)[0]);
            }
        }
        else
        {
            System.out.println(action.getRollbackScriptEntry(home, args[3]));
            boolean rollbackable = action.rollbackable(home, args[3]);
            System.out.println("rollbackable: " + rollbackable);
            if (rollbackable)
            {
                action.rollback(home, args[3]);
            }
        }
    }
}
