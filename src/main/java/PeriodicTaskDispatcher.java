/**
 * Each run forwards one timer tick to a single owner component.
 */
public final class PeriodicTaskDispatcher extends java.util.TimerTask {
	Mrsteel40 owner;
	// selects which of the owner's components this task drives
	int mode;
	public PeriodicTaskDispatcher(Mrsteel40 owner)
	{
		this.owner=owner;
	}
	public final void run()
	{
		// mode is never set by the constructor, so it stays 0 unless assigned elsewhere; values
		// outside 0 to 3 make run do nothing.
		switch(mode)
		{
		case 0:
			owner.menu.refresh();
			break;
		case 1:
			owner.game.tick();
			break;
		case 2:
			owner.globalScores.tick();
			break;
		case 3:
			owner.nameForm.tick();
			break;
		}
	}
}
