/**
 * Each update runs prepare, then applies any pending state through setState, records it as current
 * and zeroes idle; when nothing is pending, it counts an idle update instead.
 */
public abstract class TimedState {
   public int current = 0;
   public int pending = -1;
   public int idle;

   public abstract void setState(int state);

   public abstract void prepare();

   public void update() {
      this.prepare();
      if(this.pending != -1) {
         int state = this.pending;
         this.pending = -1;
         this.setState(state);
         this.current = state;
         System.currentTimeMillis();
         this.idle = 0;
      } else {
         ++this.idle;
      }

   }
}
