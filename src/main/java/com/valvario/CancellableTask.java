/*
 * Base for query listeners, holding a finished flag reported by isFinished and a main flag that
 * starts false and callers set.
 */
package com.valvario;

public abstract class CancellableTask
    implements
        NumQueryListener
{
    private boolean finished = false;
    private boolean main = false;

    public void finish()
    {
        finished = true;
    }

    @Override
    public boolean isFinished()
    {
        return finished;
    }

    public boolean isMain()
    {
        return main;
    }

    public void setMain(boolean isMain)
    {
        this.main = isMain;
    }

}
