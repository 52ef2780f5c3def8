// Stand-in for AndroidX BackStackRecord (obfuscated as b.m.b.a_2): a transaction of one fragment manager.
package b.m.b;

public class a_2 extends z {
    final r manager;
    boolean committed;

    public a_2(r manager) {
        this.manager = manager;
    }

    @Override
    public void c() {
        if (committed) throw new IllegalStateException("commit already called");
        committed = true;
        manager.commit(this);
    }
}
