/*
 * Holds two independent mode flags, assisted on and maximum off by default; neither setter clears
 * the other, so both can be true at once.
 */
package mx.dortalix.callblocker;

public class Perfil {

    private boolean defMaxMode, defAsistMode;

    public Perfil() {
        this.defAsistMode = true;
        this.defMaxMode= false;
    }

    public void setDefMaxMode(boolean defMaxMode) {
        this.defMaxMode = defMaxMode;
    }

    public void setDefAsistMode(boolean defAsistMode) {
        this.defAsistMode = defAsistMode;
    }

    public boolean isDefAsistMode() {
        return defAsistMode;
    }

    public boolean isDefMaxMode() {
        return defMaxMode;
    }
}
