{
  "id": "cyanide",
  "title": "Cyanide ROM",
  "author": "cyanide",
  "devices": ["mako", "hammerhead"],
  "screenshots": [
    "https://manifests.example/android/ROM/manifests/images/cyanide-1.png",
    "https://manifests.example/android/ROM/manifests/images/cyanide-2.png"
  ],
  "github": "https://github.example/cyanide",
  "addons": [
    {"name": "Google apps (mini)", "urls": ["https://downloads.example/roms/gapps-mini.zip"]}
  ],
  "choices": [
    {"name": "Kernel", "addons": [
      {"name": "Stock kernel", "urls": ["https://downloads.example/roms/stock-kernel.zip"]},
      {"name": "Quartz kernel", "urls": ["https://downloads.example/roms/quartz-kernel.zip"]}
    ]}
  ],
  "packages": [
    {
      "name": "Cyanide 2.1 nightly",
      "description": "Nightly build of 1 September.",
      "group": "Nightlies",
      "version": "2.1-nightly",
      "devices": ["mako"],
      "files": ["https://downloads.example/roms/cyanide-2.1-nightly-mako.zip"],
      "changelog": "https://cyanide.example/changelog",
      "screenshots": ["https://manifests.example/android/ROM/manifests/images/cyanide-1.png"]
    },
    {
      "name": "Cyanide 2.0 stable",
      "description": "Stable release.",
      "group": "Stable",
      "devices": ["mako"],
      "files": ["https://downloads.example/roms/cyanide-2.0-mako.zip"]
    },
    {
      "name": "Cyanide 2.0 for hammerhead",
      "description": "Not for this device.",
      "group": "Stable",
      "devices": ["hammerhead"],
      "files": ["https://downloads.example/roms/cyanide-2.0-hammerhead.zip"]
    }
  ],
  "apps": [
    {"package_name": "com.example.cyanide.updater", "name": "Cyanide Updater",
     "description": "OTA updates for Cyanide.", "group": "Apps"}
  ]
}
