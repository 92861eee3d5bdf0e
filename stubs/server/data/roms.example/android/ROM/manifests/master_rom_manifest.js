{
  "priority": 1,
  "roms": [
    {
      "id": "cyanide",
      "name": "Cyanide ROM",
      "type": "roms",
      "description": "An AOSP based ROM\nwith extra settings.",
      "developer_id": "cyanide",
      "icon": "https://manifests.example/android/ROM/manifests/images/cyanide.png",
      "manifest": "https://manifests.example/android/ROM/manifests/roms/cyanide.js",
      "date": "2016-10-01",
      "devices": ["mako", "hammerhead"],
      "homepage": "https://cyanide.example/",
      "twitter": "https://twitter.example/cyanide"
    },
    {
      "id": "amber",
      "name": "Amber ROM",
      "type": "roms",
      "description": "A light stock-like ROM.",
      "developer_id": "amber",
      "icon": "https://manifests.example/android/ROM/manifests/images/amber.png",
      "manifest": "https://manifests.example/android/ROM/manifests/roms/amber.js",
      "date": "2016-09-10",
      "premium": true,
      "devices": ["mako"]
    },
    {
      "id": "quartz",
      "name": "Quartz Kernel",
      "type": "kernels",
      "description": "A kernel tuned for battery life.",
      "developer_id": "quartz",
      "icon": "https://manifests.example/android/ROM/manifests/images/quartz.png",
      "manifest": "https://manifests.example/android/ROM/manifests/roms/quartz.js",
      "date": "2016-07-20",
      "devices": ["mako"]
    },
    {
      "id": "slate",
      "name": "Slate ROM",
      "type": "roms",
      "description": "Only for tablets.",
      "manifest": "https://manifests.example/android/ROM/manifests/roms/slate.js",
      "devices": ["flounder"]
    }
  ],
  "sites": [
    {
      "name": "ROM Forum",
      "description": "Discuss the ROMs.",
      "url": "https://forum.example/",
      "icon": "https://manifests.example/android/ROM/manifests/images/forum.png",
      "twitter": "https://twitter.example/romforum",
      "package_name": "com.example.romforum"
    }
  ]
}
