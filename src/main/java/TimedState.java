public abstract class TimedState {
   public int current = 0;
   public int pending = -1;
   public int idle;

   public abstract void setState(int state);

   public abstract void prepare();

   /**
    * A pending state is applied once and reset to -1; idle counts updates since the last state
    * change.
    */
   public void update() {
      this.prepare();
      TimedState self = this;
      if(self.pending != -1) {
         int state = self.pending;
         self = this;
         this.pending = -1;
         self.setState(state);
         self.current = state;
         System.currentTimeMillis();
         self.idle = 0;
      } else {
         ++self.idle;
      }

   }
}
