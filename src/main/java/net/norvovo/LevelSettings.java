/*
 * Holds one static level value, shared by all callers, starting at 100.
 */
package net.norvovo;

public final class LevelSettings
{
    private static int level = 100;

    public static int getLevel()
    {
        return level;
    }

    public static void setLevel(int aLevel)
    {
        level = aLevel;
    }
}
