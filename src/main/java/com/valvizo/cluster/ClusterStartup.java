package com.valvizo.cluster;

public class ClusterStartup {

  /**
   * Main.
   * <p>
   * @param args command-line arguments (ignored)
   */
  public static void main(String[] args) {
    // Constructs the starter and calls run, which is currently empty, so this exits at once.
    ClusterStartup starter = new ClusterStartup();
    starter.run();
  }

  public void run() {
  }
}
